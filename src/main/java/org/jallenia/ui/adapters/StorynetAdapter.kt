/*
 * Displays a list of Storynet items fixed at construction, each as a row with an HTML title, a
 * formatted date and a theme-dependent title background. A click on a row hands its item to the
 * optional callback. The adapter has no method to replace the list.
 */
package org.jallenia.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import org.jallenia.R
import org.jallenia.databinding.ItemStorynetBinding
import org.jallenia.utils.DateTimeUtils
import org.jallenia.utils.ThemeUtils
import unnamed.Storynet

class StorynetAdapter(
    private val items: List<Storynet>,
    private val onItemClick: ((Storynet) -> Unit)? = null
) : RecyclerView.Adapter<StorynetAdapter.StorynetViewHolder>() {

    inner class StorynetViewHolder(private val binding: ItemStorynetBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Read once when the holder is created, so a holder keeps the colors of the theme that was
         * active at that moment, even after being rebound.
         */
        private val isDarkTheme: Boolean = ThemeUtils.isDarkModeEnabled(binding.root.context)

        fun bind(item: Storynet) {
            binding.tvTitle.text = HtmlCompat.fromHtml(item.title ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
            // A null date shows the unknown_date string instead of being formatted.
            binding.tvNewsDate.text = item.date?.let { DateTimeUtils.formatTimestampWithoutSeconds(it) } ?: binding.root.context.getString(R.string.unknown_date)

            binding.root.setOnClickListener {
                // With no callback supplied, clicking a row does nothing.
                onItemClick?.invoke(item)
            }

            // Only the title's background is themed, not the whole row.
            binding.tvTitle.setBackgroundColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (isDarkTheme) R.color.grey_for_background_prev else R.color.prev_next_background
                )
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StorynetViewHolder {
        val binding = ItemStorynetBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return StorynetViewHolder(binding)
    }

    override fun onBindViewHolder(holder: StorynetViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
