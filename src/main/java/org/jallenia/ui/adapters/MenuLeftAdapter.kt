/*
 * Each row shows a project's title, in the project's own colour when that colour parses. A tap
 * logs an analytics event with the item's id and title, then passes the item to onItemClick.
 * updateItems swaps the whole list and redraws every row, because old and new lists are never
 * compared.
 */
package org.jallenia.ui.adapters

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics

import org.jallenia.data.models.News
import org.jallenia.databinding.ItemMenuleftBinding

/**
 * Project list of the left drawer. Flat list with no header or footer, so adapter positions map
 * directly to indices in items.
 */
class MenuLeftAdapter(
    private var items: List<News>,
    private val onItemClick: (News) -> Unit,
    private val firebaseAnalytics: FirebaseAnalytics
) : RecyclerView.Adapter<MenuLeftAdapter.MenuLeftViewHolder>() {

    /**
     * A null list (failed load) empties the menu.
     */
    fun updateItems(items: List<News>?) {
        this.items = items ?: emptyList()
        // Every row is rebound, since the adapter cannot tell which items changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuLeftViewHolder {
        val binding = ItemMenuleftBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return MenuLeftViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MenuLeftViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size

    inner class MenuLeftViewHolder(private val binding: ItemMenuleftBinding) : RecyclerView.ViewHolder(binding.root) {

        // The layout's colour, restored for items whose color cannot be parsed.
        private val defaultTextColors = binding.tvChangeLanguage.textColors

        fun bind(item: News) {
            binding.tvChangeLanguage.text = item.title

            // runCatching turns any failure of parseColor, such as a null or unknown colour
            // string, into null.
            val color = runCatching { Color.parseColor(item.color) }.getOrNull()
            if (color != null) {
                binding.tvChangeLanguage.setTextColor(color)
            } else {
                // Restoring the saved colours matters on a recycled row, which may still carry the
                // previous item's colour.
                binding.tvChangeLanguage.setTextColor(defaultTextColors)
            }

            binding.root.setOnClickListener {
                // The event is logged before onItemClick runs, so it is sent even when the
                // callback navigates away.
                firebaseAnalytics.logEvent("menu_left_item_clicked", Bundle().apply {
                    putString("item_id", item.id.toString())
                    putString("item_title", item.title)
                })
                onItemClick(item)
            }
        }
    }
}
