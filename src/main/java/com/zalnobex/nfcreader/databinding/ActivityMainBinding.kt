package com.zalnobex.nfcreader.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalnobex.nfcreader.R

/** Written by hand in the shape that view binding generates for res/layout/activity_main.xml. */
class ActivityMainBinding private constructor(
    val root: LinearLayout,
    val recyclerTags: RecyclerView,
    val textEmptyState: TextView,
    val textStatus: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            val root = inflater.inflate(R.layout.activity_main, null, false) as LinearLayout
            return ActivityMainBinding(
                root,
                root.findViewById<RecyclerView>(R.id.recycler_tags)!!,
                root.findViewById<TextView>(R.id.text_empty_state)!!,
                root.findViewById<TextView>(R.id.text_status)!!
            )
        }
    }
}
