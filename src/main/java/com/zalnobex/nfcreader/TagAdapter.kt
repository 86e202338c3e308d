/*
 * Shows TagRecords in a RecyclerView, newest first. Each card shows the time, the UID, the tech
 * names joined by commas, and the detail pairs as lines.
 */
package com.zalnobex.nfcreader

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalnobex.nfcreader.databinding.ItemTagBinding

class TagAdapter(
    private val items: MutableList<TagRecord> = mutableListOf()
) : RecyclerView.Adapter<TagAdapter.ViewHolder>() {

    fun addTag(record: TagRecord) {
        items.add(0, record)
        // Only this one insertion is signalled, so existing rows shift down without being bound
        // again.
        notifyItemInserted(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemTagBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    /** Tek bir okunan etiketin bilgilerini karta basar. */
    class ViewHolder(private val binding: ItemTagBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(record: TagRecord) {
            binding.textTime.text = record.timestamp
            binding.textUid.text = "UID: ${record.uidHex}"
            binding.textTech.text = record.technologies.joinToString(", ")

            // Each pair becomes one "label: value" line, such as "SAK: 0x08".
            val detailsText = record.details.joinToString("\n") { (label, value) ->
                "$label: $value"
            }
            binding.textDetails.text = detailsText
            // Holders are reused, so visibility is set both ways; the text is hidden when no tech
            // produced a pair.
            binding.textDetails.visibility =
                if (detailsText.isBlank()) View.GONE else View.VISIBLE
        }
    }
}
