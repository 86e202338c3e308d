/*
 * Inflates one item_tag row and resolves its four text views once, so the same row can be bound
 * again and again without new lookups.
 */
package com.zalnobex.nfcreader.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnobex.nfcreader.R

/** Written by hand in the shape that view binding generates for res/layout/item_tag.xml. */
class ItemTagBinding private constructor(val root: LinearLayout) {
    val textDetails: TextView = root.findViewById(R.id.text_details)!!
    val textTech: TextView = root.findViewById(R.id.text_tech)!!
    val textTime: TextView = root.findViewById(R.id.text_time)!!
    val textUid: TextView = root.findViewById(R.id.text_uid)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemTagBinding {
            // Inflation never attaches, so it returns the item's own LinearLayout for the cast
            // rather than the parent, while the parent still supplies layout params. Attaching,
            // when asked for, is a separate addView.
            val root = inflater.inflate(R.layout.item_tag, parent, false) as LinearLayout
            if (attachToParent) parent?.addView(root)
            return ItemTagBinding(root)
        }
    }
}
