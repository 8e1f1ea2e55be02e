/*
 * Shows a RecyclerView list with one header row that gives a reader count, followed by one row per
 * news item. Adapter position 0 is always the header, so every item index is the adapter position
 * minus one. getItemViewType, getItemCount and onBindViewHolder all keep that offset.
 * updatePeopleOnline changes the count and redraws only row 0. A tapped row either opens the web
 * view with the item's url or hands the item to onClick.
 */
package org.jallenia.ui.adapters

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import org.jallenia.R
import org.jallenia.data.models.NowReadNewsData
import org.jallenia.databinding.ItemReadingNowNewsBinding
import org.jallenia.utils.DateTimeUtils
import org.jallenia.utils.ThemeUtils
import org.jallenia.utils.diff_utils.HeaderOffsetCallback
import org.jallenia.utils.diff_utils.NowreadDiffCallback

/**
 * peopleOnline seeds the header count until updatePeopleOnline replaces it; onClick gets the item
 * and its adapter position.
 */
class NowReadNewsAdapter(
    private val onClick: (NowReadNewsData, Int) -> Unit,
    private var peopleOnline: Int = 0
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_ITEM = 1
    }

    /**
     * Holds only news items, never the header; index i is shown at adapter position i + 1.
     */
    private val items = mutableListOf<NowReadNewsData>()

    // Метод для обновления числа читающих в заголовке
    fun updatePeopleOnline(newPeopleOnline: Int) {
        peopleOnline = newPeopleOnline
        notifyItemChanged(0) // Обновляем только заголовок
    }

    // Устанавливаем список новостей с использованием DiffUtil
    fun setItems(newItems: List<NowReadNewsData>) {
        // The diff is computed over items alone; its positions are shifted past the header row.
        val diffCallback = NowreadDiffCallback(items, newItems)
        // The diff is computed before items is cleared, because the callback was given the items
        // list itself and must still see the old contents.
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        items.clear()
        items.addAll(newItems)

        // Updates are dispatched only after items holds the new list, so rebinds triggered by them
        // read the new data.
        diffResult.dispatchUpdatesTo(HeaderOffsetCallback(this))
    }

    // Включаем заголовок как первый элемент
    override fun getItemCount(): Int {
        // With no items the count is 1, so the header is still shown.
        return items.size + 1 // Добавляем 1 для заголовка
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_header_reading_now, parent, false)
            HeaderViewHolder(view)
        } else {
            val binding = ItemReadingNowNewsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            NewsViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.bind(peopleOnline)
        } else if (holder is NewsViewHolder) {
            // Adapter position 1 binds items[0].
            holder.bind(items[position - 1]) // Сдвигаем позицию на 1 из-за заголовка
        }
    }

    // ViewHolder для заголовка
    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvHeaderReadingNow: TextView = view.findViewById(R.id.tvHeaderReadingNow)

        fun bind(peopleOnline: Int) {
            tvHeaderReadingNow.text = "Сейчас читают - $peopleOnline"
        }
    }

    // ViewHolder для новостей
    inner class NewsViewHolder(private val binding: ItemReadingNowNewsBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: NowReadNewsData) {
            binding.tvTitle.text = fromHtml(item.title.orEmpty())
            // A missing options or dateText is formatted as an empty string.
            binding.tvTime.text = DateTimeUtils.formatTimestampWithoutSeconds(item.options?.dateText.orEmpty())
            binding.tvReadingNow.text = "Читают: ${item.online}"
            // A missing options or isWebview counts as 1L, so such rows are treated as web links.
            val isWebView = item.options?.isWebview ?: 1L
            binding.ivGoToWebsite.isVisible = isWebView == 1L
            // Non-string icon entries are dropped; when icons is null, all three badges are
            // hidden.
            val icons = item.options?.icons?.mapNotNull { it as? String }
            binding.ivImage.isVisible = icons?.contains("photo") == true
            binding.ivLocked.isVisible = icons?.contains("locked") == true
            binding.ivVideo.isVisible = icons?.contains("video") == true
            if (!item.imgurl.isNullOrBlank()) {
                binding.ivImageNews.isVisible = true
                Glide.with(binding.root)
                    .load(if (item.imgurl.startsWith("//")) "https:${item.imgurl}" else item.imgurl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(binding.ivImageNews)
            } else {
                // Holders are reused, so the image view is hidden explicitly for rows without an
                // image.
                binding.ivImageNews.isVisible = false
            }
            binding.root.setOnClickListener {
                // Web rows without a url fall through to onClick instead of navigating.
                if (isWebView == 1L && !item.url.isNullOrBlank()) {
                    val args = bundleOf("url" to item.url)
                    val navController = binding.root.findNavController()
                    val currentDestination = navController.currentDestination
                    // The action is run only while readingNowFragment is the current destination;
                    // otherwise the tap does nothing.
                    if (currentDestination != null && currentDestination.id == R.id.readingNowFragment) {
                        navController.navigate(R.id.action_readingNowFragment_to_webviewFragment, args)
                    }
                } else {
                    // adapterPosition counts the header, so the first news item reports 1.
                    this@NowReadNewsAdapter.onClick(item, adapterPosition)
                }
            }
            val context = itemView.context
            val isDarkMode = ThemeUtils.isDarkModeEnabled(context)
            // The title color is chosen on every bind from the current theme.
            val textColor = ContextCompat.getColor(context, if (isDarkMode) R.color.white else R.color.black)
            binding.tvTitle.setTextColor(textColor)
        }
    }

    /**
     * The flags overload of Html.fromHtml needs API 24 (N); older devices use the one-argument
     * form.
     */
    private fun fromHtml(html: String): CharSequence {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) VIEW_TYPE_HEADER else VIEW_TYPE_ITEM
    }
}
