/*
 * Inflates activity_main and resolves its status text, empty-state text and tag list once, at
 * construction, into typed non-null fields. The !! and the LinearLayout cast make a layout that
 * lacks one of them fail right away, not at first use.
 */
package com.zalnobex.nfcreader.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalnobex.nfcreader.R

/** Written by hand in the shape that view binding generates for res/layout/activity_main.xml. */
class ActivityMainBinding private constructor(val root: LinearLayout) {
    val recyclerTags: RecyclerView = root.findViewById(R.id.recycler_tags)!!
    val textEmptyState: TextView = root.findViewById(R.id.text_empty_state)!!
    val textStatus: TextView = root.findViewById(R.id.text_status)!!

    companion object {
        /**
         * Inflates with no parent, so attaching the root is left to the caller.
         */
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as LinearLayout)
    }
}
