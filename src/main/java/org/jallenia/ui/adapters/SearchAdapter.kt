/*
 * Shows search results as a list of news rows, with an optional loading row placed after the last
 * item. The news list is replaced through a diff, while the footer is a flag that adds one extra
 * position at index newsList.size; getItemCount, getItemViewType and the footer methods all read
 * that same index. Each bound row renders its title, time and image. A click on the row either
 * opens the web view screen with the item's URL or hands the item to onClick.
 */
package org.jallenia.ui.adapters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import org.jallenia.R
import org.jallenia.data.models.LastNewsData
import org.jallenia.databinding.ItemDefoultNewsBinding
import org.jallenia.utils.DateTimeUtils
import org.jallenia.utils.ThemeUtils
import org.jallenia.utils.diff_utils.LastNewsDiffCallback

class SearchAdapter(
    private val onClick: (LastNewsData) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val newsList = mutableListOf<LastNewsData>()
    /**
     * When true, the footer sits at position newsList.size, so the adapter reports one more item
     * than the list holds.
     */
    private var isLoadingAdded = false

    companion object {
        private const val VIEW_TYPE_ITEM = 0
        private const val VIEW_TYPE_LOADING = 1
    }

    fun setItems(newItems: List<LastNewsData>) {
        // The diff is computed while newsList still holds the old items, and the list is replaced
        // only afterwards. The changes are dispatched last, once the adapter already reports the
        // new contents.
        val diffResult = DiffUtil.calculateDiff(
            LastNewsDiffCallback(
                oldList = newsList,
                newList = newItems
            )
        )
        newsList.clear()
        newsList.addAll(newItems)
        diffResult.dispatchUpdatesTo(this)
    }

    fun addLoadingFooter() {
        if (!isLoadingAdded) {
            isLoadingAdded = true
            // The footer index equals the list size. For example, with 20 news items the footer is
            // inserted at position 20.
            notifyItemInserted(newsList.size)
        }
    }

    fun removeLoadingFooter() {
        if (isLoadingAdded) {
            // The flag is cleared before notifying, so getItemCount already returns the smaller
            // count when the removal at newsList.size is reported.
            isLoadingAdded = false
            notifyItemRemoved(newsList.size)
        }
    }

    /**
     * For example, 10 items plus the footer gives 11, and 10 items without it gives 10.
     */
    override fun getItemCount() = newsList.size + if (isLoadingAdded) 1 else 0

    override fun getItemViewType(position: Int): Int {
        // Only the position just past the last news item, and only while the flag is set, gets the
        // loading type.
        return if (position == newsList.size && isLoadingAdded) {
            VIEW_TYPE_LOADING
        } else {
            VIEW_TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any viewType other than VIEW_TYPE_ITEM inflates the loading layout.
        return if (viewType == VIEW_TYPE_ITEM) {
            val binding = ItemDefoultNewsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            NewsViewHolder(binding)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            LoadingViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading holders get nothing bound. The position check keeps newsList from being indexed
        // past its end.
        if (holder is NewsViewHolder && position < newsList.size) {
            holder.bind(newsList[position])
        }
    }

    inner class NewsViewHolder(private val binding: ItemDefoultNewsBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(newsItem: LastNewsData) = with(binding) {
            // A null title becomes an empty string, and HTML markup in the title is rendered as
            // styled text.
            tvTitle.text = HtmlCompat.fromHtml(newsItem.title ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
            tvTime.text = DateTimeUtils.formatTimestampWithoutSeconds(newsItem.dateUp.orEmpty())

            val imageUrl = newsItem.imgurl?.let {
                if (it.startsWith("//")) "https:$it" else it
            }

            // Visibility is set in both branches because recycled holders may carry the previous
            // row's state.
            if (!imageUrl.isNullOrBlank()) {
                ivImageNews.visibility = View.VISIBLE
                Glide.with(root.context)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(ivImageNews)
            } else {
                ivImageNews.visibility = View.GONE
            }

            // A missing options object or isWebview value defaults to 1L, so such items take the
            // web view path when they have a URL.
            val isWebView = newsItem.options?.isWebview ?: 1L
            root.setOnClickListener {
                // The web view path needs exactly 1L and a non-blank URL. Any other value, such as
                // 0L, or a blank URL falls through to onClick.
                if (isWebView == 1L && !newsItem.url.isNullOrBlank()) {
                    val bundle = Bundle().apply {
                        putString("url", newsItem.url)
                    }
                    root.findNavController().navigate(
                        R.id.action_searchFragment_to_webviewFragment,
                        bundle
                    )
                } else {
                    onClick(newsItem)
                }
            }

            // Theme colors are reapplied on every bind, so a recycled row follows the current
            // mode.
            updateNewsItemTheme()
        }


        /**
         * Dark mode is checked on each call: a white title on colorBlackBright in dark mode,
         * otherwise a black title on white.
         */
        private fun updateNewsItemTheme() {
            val context = itemView.context
            val isDarkTheme = ThemeUtils.isDarkModeEnabled(context)

            binding.tvTitle.setTextColor(
                ContextCompat.getColor(context, if (isDarkTheme) R.color.white else R.color.black)
            )
            binding.clCard.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    if (isDarkTheme) R.color.colorBlackBright else R.color.white
                )
            )
        }
    }
    inner class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
