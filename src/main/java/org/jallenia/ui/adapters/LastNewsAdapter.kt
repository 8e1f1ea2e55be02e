/*
 * Renders LastNewsData in a RecyclerView as a header row, one card per item and an optional
 * trailing loading row. The header makes every adapter position one greater than the list index,
 * and item counting, view-type choice, binding and footer notifications all build on that offset.
 * submitList swaps in a new list and dispatches a DiffUtil result through HeaderOffsetCallback.
 * The footer methods add or remove the single loading row at items.size + 1. Card taps either
 * navigate to the webview with the item's url or pass the item and its adapter position to
 * onClick.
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
import org.jallenia.data.models.LastNewsData
import org.jallenia.databinding.ItemDefoultNewsBinding
import org.jallenia.utils.DateTimeUtils
import org.jallenia.utils.ThemeUtils
import org.jallenia.utils.diff_utils.HeaderOffsetCallback
import org.jallenia.utils.diff_utils.LastNewsDiffCallback

/**
 * onClick is called only for cards that do not navigate to the webview, and it receives the item
 * with its adapter position.
 */
class LastNewsAdapter(
    private val onClick: (LastNewsData, Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter's own copy of the feed; submitList is the only place that changes it.
     */
    private val items: MutableList<LastNewsData> = mutableListOf()
    /**
     * While true, one extra loading row follows the last news item.
     */
    private var isLoadingAdded = false

    companion object {
        private const val ITEM_VIEW_TYPE_HEADER = 0
        private const val ITEM_VIEW_TYPE_NEWS = 1
        private const val ITEM_VIEW_TYPE_LOADING = 2
    }

    // Position 0 is the header; news items follow, then the optional loading footer
    override fun getItemViewType(position: Int): Int {
        // For example, with 2 items and the footer on, positions 1 and 2 are news and 3 is
        // loading; without the footer, position 3 does not exist.
        return if (position == 0) ITEM_VIEW_TYPE_HEADER
        else if (position == items.size + 1 && isLoadingAdded) ITEM_VIEW_TYPE_LOADING
        else ITEM_VIEW_TYPE_NEWS
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_VIEW_TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_header_last_news, parent, false
                )
                HeaderViewHolder(view)
            }
            ITEM_VIEW_TYPE_NEWS -> {
                val binding = ItemDefoultNewsBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                NewsViewHolder(binding)
            }
            ITEM_VIEW_TYPE_LOADING -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_loading, parent, false
                )
                LoadingViewHolder(view)
            }
            else -> {
                // Any other view type falls back to a news card so that a holder is always
                // returned.
                val binding = ItemDefoultNewsBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                NewsViewHolder(binding)
            }
        }
    }

    /**
     * The header is always counted, so an empty list yields 1, and 2 items with the footer yield
     * 4.
     */
    override fun getItemCount(): Int = items.size + 1 + if (isLoadingAdded) 1 else 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is NewsViewHolder -> {
                // Adapter position minus one gives the list index because of the header row; the
                // header and loading holders have nothing to bind.
                val newsItem = items[position - 1]
                holder.bind(newsItem)
            }
            is HeaderViewHolder -> { }
            is LoadingViewHolder -> { }
        }
    }

    fun submitList(newItems: List<LastNewsData>) {
        val diffCallback = LastNewsDiffCallback(items, newItems)
        // The diff is computed while items still holds the old contents, before the clear below
        // replaces them.
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        items.clear()
        items.addAll(newItems)
        // The reported positions are list indices, so the update is routed through
        // HeaderOffsetCallback around this adapter instead of being dispatched to it directly.
        diffResult.dispatchUpdatesTo(HeaderOffsetCallback(this))
    }

    fun addLoadingFooter() {
        // Calling this twice announces only one insert, matching the single row that getItemCount
        // adds.
        if (!isLoadingAdded) {
            isLoadingAdded = true
            // Setting the flag before notifying keeps getItemCount in step; with 2 items, the row
            // appears at position 3.
            notifyItemInserted(items.size + 1)
        }
    }

    fun removeLoadingFooter() {
        if (isLoadingAdded) {
            isLoadingAdded = false
            // This is computed from items.size alone, so clearing the flag first still gives the
            // position of the row being removed.
            val position = items.size + 1
            notifyItemRemoved(position)
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Each bind sets every optional view to visible or gone, so a recycled holder shows nothing
     * left over from its previous item.
     */
    inner class NewsViewHolder(val binding: ItemDefoultNewsBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: LastNewsData) {
            with(binding) {
                // HTML in the title is rendered through fromHtml; a null title sets null text.
                tvTitle.text = item.title?.let { fromHtml(it) }
                tvTime.text = DateTimeUtils.formatTimestampWithoutSeconds(item.options?.dateText ?: "")

                // A null options object or null flag defaults to 1L, so the card is treated as a
                // webview item unless the flag holds another value.
                val isWebview = (item.options?.isWebview ?: 1L) == 1L

                ivGoToWebsite.visibility = if (isWebview) View.VISIBLE else View.GONE

                val options = item.options
                // Non-string entries are discarded before testing for the photo, locked and video
                // markers.
                val icons = options?.icons?.filterIsInstance<String>()
                ivImage.visibility = if (icons?.contains("photo") == true) View.VISIBLE else View.GONE
                ivLocked.visibility = if (icons?.contains("locked") == true) View.VISIBLE else View.GONE
                ivVideo.visibility = if (icons?.contains("video") == true) View.VISIBLE else View.GONE

                // A value starting with // is given the https: prefix; all other values, null
                // included, are used unchanged.
                val imgUrl = if (item.imgurl?.startsWith("//") == true) {
                    "https:${item.imgurl}"
                } else {
                    item.imgurl
                }

                // Blank or null addresses hide the image instead of being handed to Glide.
                if (!imgUrl.isNullOrBlank()) {
                    ivImageNews.visibility = View.VISIBLE
                    Glide.with(binding.root.context)
                        .load(imgUrl)
                        .into(ivImageNews)
                } else {
                    ivImageNews.visibility = View.GONE
                }

                root.setOnClickListener {
                    // The position is taken when the tap happens, because list updates can move
                    // the holder after binding; NO_POSITION means it has no current adapter
                    // position, and the tap is ignored.
                    val clickedPosition = adapterPosition
                    if (clickedPosition == RecyclerView.NO_POSITION) return@setOnClickListener

                    // A webview item with a null or blank url is handled by the callback instead.
                    if (isWebview && !item.url.isNullOrBlank()) {
                        val bundle = Bundle().apply {
                            putString("url", item.url)
                        }
                        val navController = binding.root.findNavController()
                        // The action is resolved from the current destination, so navigation runs
                        // only while lastNewsFragment is showing, and a repeated tap after the
                        // webview opens does nothing.
                        if (navController.currentDestination?.id == R.id.lastNewsFragment) {
                            navController.navigate(R.id.action_lastNewsFragment_to_webviewFragment,bundle)
                        }
                    } else {
                        // The raw adapter position is passed, which includes the header, so the
                        // first card reports 1 rather than its list index 0.
                        onClick(item, clickedPosition)
                    }
                }

                val context = itemView.context
                // Text and card colours are set on each bind from the current theme: white on
                // bright black in dark mode, black on white otherwise.
                val isDarkMode = ThemeUtils.isDarkModeEnabled(context)
                binding.tvTitle.setTextColor(
                    ContextCompat.getColor(
                        context, if (isDarkMode) R.color.white else R.color.black
                    )
                )
                binding.clCard.setBackgroundColor(
                    ContextCompat.getColor(
                        context, if (isDarkMode) R.color.colorBlackBright else R.color.white
                    )
                )
            }
        }
    }

    inner class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private fun fromHtml(text: String): Spanned {
        /**
         * From Android N onward, the explicit legacy mode is passed; earlier versions only have
         * the one-argument call.
         */
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION") Html.fromHtml(text)
        }
    }
}
