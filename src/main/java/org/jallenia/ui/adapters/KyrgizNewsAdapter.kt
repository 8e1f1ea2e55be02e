/*
 * Shows a news feed in a RecyclerView as one fixed header row, then one card per KyrgizNewsData,
 * then an optional loading row at the end. Because of the header, every adapter position is the
 * list index plus one, and getItemViewType, getItemCount, onBindViewHolder and the footer methods
 * all depend on that offset. submitList replaces the whole list and reports the changes through a
 * DiffUtil result. addLoadingFooter and removeLoadingFooter toggle the trailing row with single
 * insert or remove notifications. A tapped card either navigates to the webview destination with
 * its url or hands the item and its list index to onClick.
 */
package org.jallenia.ui.adapters

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import org.jallenia.R
import org.jallenia.data.models.KyrgizNewsData
import org.jallenia.databinding.ItemDefoultNewsBinding
import org.jallenia.utils.DateTimeUtils
import org.jallenia.utils.ThemeUtils
import org.jallenia.utils.diff_utils.HeaderOffsetCallback
import org.jallenia.utils.diff_utils.KyrgizDiffCallback

/**
 * onClick receives the tapped item and its index in the submitted list, and it is only called for
 * cards that do not open the webview.
 */
class KyrgizNewsAdapter(private val onClick: (KyrgizNewsData, Int) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter owns this list and changes it only in submitList, which copies the caller's
     * elements into it.
     */
    private val items: MutableList<KyrgizNewsData> = mutableListOf()
    /**
     * When true, one loading row is counted directly after the last news item.
     */
    private var isLoadingAdded = false

    companion object {
        private const val ITEM_VIEW_TYPE_HEADER = 0
        private const val ITEM_VIEW_TYPE_NEWS = 1
        private const val ITEM_VIEW_TYPE_LOADING = 2
    }

    // Position 0 is the header; news items follow, then the optional loading footer
    override fun getItemViewType(position: Int): Int {
        // With 3 items and the footer on, position 0 is the header, 1 to 3 are news and 4 is
        // loading; any other position falls through to the news type.
        return if (position == 0) {
            ITEM_VIEW_TYPE_HEADER
        } else if (position == items.size + 1 && isLoadingAdded) {
            ITEM_VIEW_TYPE_LOADING
        } else {
            ITEM_VIEW_TYPE_NEWS
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_VIEW_TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_header_kyrgiz_news, parent, false)
                HeaderViewHolder(view)
            }
            ITEM_VIEW_TYPE_NEWS -> {
                val binding = ItemDefoultNewsBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                NewsViewHolder(binding)
            }
            ITEM_VIEW_TYPE_LOADING -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_loading, parent, false)
                LoadingViewHolder(view)
            }
            else -> {
                // Unknown view types still get a news card, so this method never fails to return a
                // holder.
                val binding = ItemDefoultNewsBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                NewsViewHolder(binding)
            }
        }
    }

    /**
     * One extra row for the header, plus one for the footer when it is shown: 3 items with the
     * footer give 5, and an empty list still gives 1, so the header is always present.
     */
    override fun getItemCount(): Int = items.size + 1 + if (isLoadingAdded) 1 else 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is NewsViewHolder -> {
                // The header shifts positions by one, so position 1 binds items[0]; the header and
                // loading rows use static layouts and need no binding.
                val newsItem = items[position - 1]
                holder.bind(newsItem)
            }
            is HeaderViewHolder -> { }
            is LoadingViewHolder -> { }
        }
    }

    fun submitList(newItems: List<KyrgizNewsData>) {
        val diffCallback = KyrgizDiffCallback(items, newItems)
        // The diff is calculated before items is modified, while it still holds the old contents
        // to compare against newItems.
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        items.clear()
        items.addAll(newItems)
        // DiffUtil reports indices into the lists, which sit one below the adapter positions here,
        // so updates go to HeaderOffsetCallback wrapping this adapter rather than to the adapter
        // directly.
        diffResult.dispatchUpdatesTo(HeaderOffsetCallback(this))
    }

    fun addLoadingFooter() {
        // The guard stops repeated calls from announcing a second insert for a row that
        // getItemCount counts only once.
        if (!isLoadingAdded) {
            isLoadingAdded = true
            // The flag is set first so that getItemCount already includes the new row; with 3
            // items, the row is inserted at position 4.
            notifyItemInserted(items.size + 1)
        }
    }

    fun removeLoadingFooter() {
        if (isLoadingAdded) {
            isLoadingAdded = false
            // The position depends only on items.size, so it still names the row just dropped even
            // after the flag is cleared.
            val position = items.size + 1
            notifyItemRemoved(position)
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * bind sets the visibility of every optional view on each call, because holders are recycled
     * between items and would otherwise keep the previous item's state.
     */
    inner class NewsViewHolder(val binding: ItemDefoultNewsBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: KyrgizNewsData) {
            with(binding) {
                // The title may contain HTML markup; a null title leaves the text null.
                tvTitle.text = item.title?.let { fromHtml(it) }
                tvTime.text = DateTimeUtils.formatTimestampWithoutSeconds(item.options?.dateText ?: "")

                // Missing options or a missing flag count as webview, so only an explicit value
                // other than 1, such as 0, turns it off.
                val isWebview = (item.options?.isWebview ?: 1L) == 1L

                ivGoToWebsite.visibility = if (isWebview) View.VISIBLE else View.GONE

                val options = item.options
                // Entries that are not strings are dropped before checking for the photo, locked
                // and video markers.
                val icons = options?.icons?.filterIsInstance<String>()
                ivImage.visibility = if (icons?.contains("photo") == true) View.VISIBLE else View.GONE
                ivLocked.visibility = if (icons?.contains("locked") == true) View.VISIBLE else View.GONE
                ivVideo.visibility = if (icons?.contains("video") == true) View.VISIBLE else View.GONE

                // A scheme-relative value beginning with // gets https: prepended before loading;
                // any other value, including null, passes through unchanged.
                val imgUrl = if (item.imgurl?.startsWith("//") == true) {
                    "https:${item.imgurl}"
                } else {
                    item.imgurl
                }

                // Null, empty or whitespace-only values hide the image view instead of starting a
                // load.
                if (!imgUrl.isNullOrBlank()) {
                    ivImageNews.visibility = View.VISIBLE
                    Glide.with(binding.root.context)
                        .load(imgUrl)
                        .into(ivImageNews)
                } else {
                    ivImageNews.visibility = View.GONE
                }

                root.setOnClickListener {
                    // The position is read at tap time rather than at bind time, because later
                    // inserts or removals can move this holder; NO_POSITION means the adapter
                    // currently has no position for it.
                    val clickedPosition = adapterPosition
                    if (clickedPosition == RecyclerView.NO_POSITION) return@setOnClickListener

                    // Webview items without a url fall back to the callback, just like non-webview
                    // items.
                    if (isWebview && !item.url.isNullOrBlank()) {
                        val bundle = Bundle().apply {
                            putString("url", item.url)
                        }
                        val navController = binding.root.findNavController()
                        // A second tap after the webview has opened finds no such action there.
                        if (navController.currentDestination?.id == R.id.onKyrgizFragment) {
                            navController.navigate(
                                R.id.action_onKyrgizFragment_to_webviewFragment, bundle
                            )
                        }
                    } else {
                        // Subtracting one turns the adapter position into an index in items, so
                        // the first card reports 0.
                        onClick(item, clickedPosition - 1)
                    }
                }

                val context = itemView.context
                // Colours are applied on every bind so that recycled holders follow the current
                // theme: a white title on the bright-black card in dark mode, and black on white
                // otherwise.
                val isDarkMode = ThemeUtils.isDarkModeEnabled(context)
                binding.tvTitle.setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (isDarkMode) R.color.white else R.color.black
                    )
                )
                binding.clCard.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        if (isDarkMode) R.color.colorBlackBright else R.color.white
                    )
                )
            }
        }
    }

    inner class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private fun fromHtml(text: String): Spanned {
        /**
         * Android N and later require an explicit mode, and the legacy mode is used; older
         * versions only offer the one-argument form.
         */
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION") Html.fromHtml(text)
        }
    }
}
