package com.zalnobex.nfcreader.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnobex.nfcreader.R

/** Written by hand in the shape that view binding generates for res/layout/item_tag.xml. */
class ItemTagBinding private constructor(
    val root: LinearLayout,
    val textDetails: TextView,
    val textTech: TextView,
    val textTime: TextView,
    val textUid: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemTagBinding {
            val root = inflater.inflate(R.layout.item_tag, parent, false) as LinearLayout
            if (attachToParent) parent?.addView(root)
            return ItemTagBinding(
                root,
                root.findViewById<TextView>(R.id.text_details)!!,
                root.findViewById<TextView>(R.id.text_tech)!!,
                root.findViewById<TextView>(R.id.text_time)!!,
                root.findViewById<TextView>(R.id.text_uid)!!
            )
        }
    }
}
