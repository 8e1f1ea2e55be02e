/*
 * Lists Translate entries as clickable rows that each show langText, and passes the tapped entry
 * to onLanguageClick. The adapter keeps the list it receives at construction and has no method to
 * replace it or notify changes.
 */
package org.jallenia.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import org.jallenia.R
import org.jallenia.databinding.ItemLanguageBinding
import org.jallenia.utils.ThemeUtils

import unnamed.Translate

class LanguageAdapter(
    private val items: List<Translate>,
    private val onLanguageClick: (Translate) -> Unit
) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val binding = ItemLanguageBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return LanguageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    override fun getItemCount() = items.size

    inner class LanguageViewHolder(private val binding: ItemLanguageBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: Translate) {
            val context = binding.root.context
            binding.tvChangeLanguage.text = item.langText

            val isDarkMode = ThemeUtils.isDarkModeEnabled(context)
            // The colour is chosen on each bind from the current theme: black in dark mode, white
            // otherwise.
            binding.tvChangeLanguage.setTextColor(
                ContextCompat.getColor(context, if (isDarkMode) R.color.black else R.color.white)
            )

            // The listener captures the bound item, so rebinding a recycled row points it at the
            // new entry.
            binding.root.setOnClickListener {
                onLanguageClick(item)
            }
        }
    }
}
