/*
 * Backs a paged RecyclerView list of popular news. Adapter position 0 is a header with no data,
 * items fill positions 1 to items.size, and a loading row follows them while isLoadingAdded is
 * true. setItems replaces the list through a diff, addItems appends a page, and addLoadingFooter
 * and removeLoadingFooter switch the trailing row on and off. News rows show title, time,
 * formatted view count, icons and image. A tap opens the web view or calls onClick.
 */
package org.jallenia.ui.adapters

import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import org.jallenia.R
import org.jallenia.data.models.PopularNewsData
import org.jallenia.databinding.ItemPopularNewsBinding
import org.jallenia.utils.DateTimeUtils
import org.jallenia.utils.ThemeUtils
import org.jallenia.utils.diff_utils.HeaderOffsetCallback
import org.jallenia.utils.diff_utils.PopularNewsDiffCallback

class PopularNewsAdapter(
    private val onClick: (PopularNewsData, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val ITEM_VIEW_TYPE_NEWS = 1
        private const val ITEM_VIEW_TYPE_HEADER = 0
        private const val ITEM_VIEW_TYPE_LOADING = 2
    }

    private val items = mutableListOf<PopularNewsData>()
    /**
     * True while the loading row is shown at position items.size + 1; getItemCount and
     * getItemViewType both read it.
     */
    private var isLoadingAdded = false

    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> ITEM_VIEW_TYPE_HEADER
            // With 3 items and the footer shown, the count is 5 and position 4 is the loading row.
            position == items.size + 1 && isLoadingAdded -> ITEM_VIEW_TYPE_LOADING
            else -> ITEM_VIEW_TYPE_NEWS
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_VIEW_TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_header_popular, parent, false)
                HeaderViewHolder(view)
            }
            ITEM_VIEW_TYPE_NEWS -> {
                val binding = ItemPopularNewsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                NewsViewHolder(binding)
            }
            ITEM_VIEW_TYPE_LOADING -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
                LoadingViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown viewType $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The branch is chosen by position; header and loading rows bind no data.
        when (getItemViewType(position)) {
            ITEM_VIEW_TYPE_HEADER -> {
            }
            ITEM_VIEW_TYPE_NEWS -> {
                // onCreateViewHolder builds every NEWS-type holder as a NewsViewHolder, so the
                // cast matches.
                val newsItem = items[position - 1]
                (holder as NewsViewHolder).bind(newsItem)
            }
            ITEM_VIEW_TYPE_LOADING -> {
            }
        }
    }

    override fun getItemCount(): Int {
        // With 10 items the count is 11, or 12 while the footer is shown.
        return items.size + 1 + if (isLoadingAdded) 1 else 0 // Учитываем элемент прогресс-бара
    }

    fun setItems(newItems: List<PopularNewsData>) {
        // Diff positions are indexes in items; HeaderOffsetCallback shifts them past the header.
        val diffCallback = PopularNewsDiffCallback(items, newItems)
        // Computed before items is cleared, since the callback was given the live items list.
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        items.clear()
        items.addAll(newItems)

        diffResult.dispatchUpdatesTo(HeaderOffsetCallback(this))
    }

    fun addLoadingFooter() {
        if (!isLoadingAdded) {
            isLoadingAdded = true
            // The footer goes after the header and all items: with 4 items it is position 5.
            val position = items.size + 1
            notifyItemInserted(position)
        }
    }

    fun removeLoadingFooter() {
        if (isLoadingAdded) {
            isLoadingAdded = false
            // The position is taken from the current items, so it is still right if addItems ran
            // while the footer was shown.
            val position = items.size + 1
            notifyItemRemoved(position)
        }
    }

    fun addItems(newItems: List<PopularNewsData>) {
        val startPosition = items.size
        items.addAll(newItems)
        // The +1 skips the header: with 20 items and 10 new, positions 21 to 30 are inserted,
        // which also places them ahead of a shown footer.
        notifyItemRangeInserted(startPosition + 1, newItems.size)
    }

    // ViewHolder для заголовка
    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // ViewHolder для прогресс-бара
    inner class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class NewsViewHolder(val binding: ItemPopularNewsBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: PopularNewsData) {
            val context = itemView.context
            val isDarkMode = ThemeUtils.isDarkModeEnabled(context)
            val textColor = ContextCompat.getColor(context, if (isDarkMode) R.color.white else R.color.black)
            // The card background follows the theme as well as the title color.
            val cardColor = ContextCompat.getColor(context, if (isDarkMode) R.color.colorBlackBright else R.color.white)
            binding.tvTitle.setTextColor(textColor)
            binding.clCard.setBackgroundColor(cardColor)
            binding.tvTime.text = DateTimeUtils.formatTimestampWithoutSeconds(item.options?.timeText.orEmpty())

            binding.tvTitle.text = fromHtml(item.title.orEmpty())
            binding.tvView.text = formatViews(item.views.orEmpty())
            // A missing options or isWebview counts as 1L, so such rows are treated as web links.
            val isWebView = item.options?.isWebview ?: 1L
            binding.ivGoToWebsite.isVisible = isWebView == 1L
            val icons = item.options?.icons?.mapNotNull { it as? String }
            binding.ivImage.isVisible = icons?.contains("photo") == true
            binding.ivLocked.isVisible = icons?.contains("locked") == true
            binding.ivVideo.isVisible = icons?.contains("video") == true

            // Blank urls count as missing, and a url starting with "//" gets an "https:" prefix.
            val imageUrl = item.imgurl?.takeIf { it.isNotBlank() }?.let {
                if (it.startsWith("//")) "https:" + it else it
            }
            when {
                // Holders are reused, so rows without an image hide the view explicitly.
                imageUrl == null -> binding.ivImageNews.isVisible = false
                else -> {
                    binding.ivImageNews.isVisible = true
                    Glide.with(context)
                        .load(imageUrl)
                        .into(binding.ivImageNews)
                }
            }
            itemView.setOnClickListener {
                if (isWebView == 1L && !item.url.isNullOrBlank()) {
                    val args = bundleOf("url" to item.url)
                    val navController = itemView.findNavController()
                    val currentDestination = navController.currentDestination
                    // The action is run only while popularityFragment is current; otherwise the
                    // tap is ignored.
                    if (currentDestination != null && currentDestination.id == R.id.popularityFragment) {
                        navController.navigate(R.id.action_popularityFragment_to_webviewFragment, args)
                    }
                } else {
                    // adapterPosition counts the header, so the first news item reports 1.
                    onClick(item, adapterPosition)
                }
            }
        }
    }

    /**
     * Keeps only the digits and groups them in threes from the right when there are five or more:
     * "12345" is reversed to "54321", chunked to "543" and "21", joined as "543 21" and reversed
     * to "12 345". "1,234" gives "1234", and text without digits gives an empty string.
     */
    private fun formatViews(views: String): String {
        val digitsOnly = views.filter { it.isDigit() }
        return if (digitsOnly.length >= 5) {
            digitsOnly.reversed().chunked(3).joinToString(" ").reversed()
        } else {
            digitsOnly
        }
    }

    /**
     * The flags overload of Html.fromHtml needs API 24 (N); older devices use the one-argument
     * form.
     */
    private fun fromHtml(html: String): Spanned {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }
}
