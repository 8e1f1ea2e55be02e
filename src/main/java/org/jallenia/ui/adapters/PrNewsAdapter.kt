/*
 * Shows PR news rows in a RecyclerView below a fixed header row at position 0, with an optional
 * loading row at the end while more items load. The adapter keeps its own copy of the items:
 * setItems diffs the old list against the new one and replaces it, and the two footer methods add
 * or remove the last row. Each news row shows its HTML title, formatted time, marker icons,
 * optional image and theme-dependent colors. Tapping a row either opens the webview from
 * prFragment with the item's url or passes the item and its list index to onClick.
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
import org.jallenia.data.models.PRNewsData
import org.jallenia.databinding.ItemDefoultNewsBinding
import org.jallenia.utils.DateTimeUtils
import org.jallenia.utils.ThemeUtils
import org.jallenia.utils.diff_utils.HeaderOffsetCallback
import org.jallenia.utils.diff_utils.PrDiffCallback

class PrNewsAdapter(
    private val onClick: (PRNewsData, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_ITEM = 1
        private const val VIEW_TYPE_LOADING = 2
    }

    /**
     * A news row at adapter position p reads items[p - 1], because the header always takes
     * position 0, even when the list is empty.
     */
    private val items = mutableListOf<PRNewsData>()
    /**
     * When true, the footer is the extra last row: with 3 items the rows are header 0, news 1 to 3
     * and footer 4, so itemCount is 5.
     */
    private var isLoadingAdded = false

    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> VIEW_TYPE_HEADER
            // The header check comes first, so position 0 is never the footer; with no items and
            // the footer shown, itemCount is 2 and the footer sits at 1.
            position == itemCount - 1 && isLoadingAdded -> VIEW_TYPE_LOADING
            else -> VIEW_TYPE_ITEM
        }
    }

    override fun getItemCount(): Int = items.size + 1 + if (isLoadingAdded) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_header_pr, parent, false)
                HeaderViewHolder(view)
            }
            VIEW_TYPE_LOADING -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
                LoadingViewHolder(view)
            }
            VIEW_TYPE_ITEM -> {
                val binding = ItemDefoultNewsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                NewsViewHolder(binding)
            }
            else -> throw IllegalArgumentException("Unknown viewType $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> { /* no-op */ }

            is NewsViewHolder -> {
                val news = items[position - 1]
                holder.bind(news)
            }

            is LoadingViewHolder -> { /* no-op */ }
        }
    }

    fun setItems(newItems: List<PRNewsData>) {
        // The diff is computed while items still holds the old list, before it is cleared. Its
        // indices count from the first news item, one below adapter positions, so updates go
        // through HeaderOffsetCallback instead of straight to this adapter.
        val diff = DiffUtil.calculateDiff(PrDiffCallback(items, newItems))
        items.clear()
        items.addAll(newItems)
        diff.dispatchUpdatesTo(HeaderOffsetCallback(this))
    }

    fun addLoadingFooter() {
        if (!isLoadingAdded) {
            isLoadingAdded = true
            // The footer goes right after the last news row, at items.size + 1, since the header
            // shifts every row by one.
            notifyItemInserted(items.size + 1)
        }
    }

    fun removeLoadingFooter() {
        if (isLoadingAdded) {
            isLoadingAdded = false
            notifyItemRemoved(items.size + 1)
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class NewsViewHolder(val binding: ItemDefoultNewsBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: PRNewsData) {
            binding.tvTitle.text = fromHtml(item.title)
            binding.tvTime.text =
                DateTimeUtils.formatTimestampWithoutSeconds(item.options?.dateText ?: "")

            // A missing options or isWebview counts as 1L, so such rows show the website icon and
            // open the webview when they have a url.
            val isWebView = item.options?.isWebview ?: 1L
            binding.ivGoToWebsite.visibility =
                if (isWebView == 1L) View.VISIBLE else View.GONE
            // Non-string entries are dropped, and a null icon list hides all three markers.
            val icons = item.options?.icons?.filterIsInstance<String>()

            binding.ivImage.visibility =
                if (icons?.contains("photo") == true) View.VISIBLE else View.GONE
            binding.ivLocked.visibility =
                if (icons?.contains("locked") == true) View.VISIBLE else View.GONE
            binding.ivVideo.visibility =
                if (icons?.contains("video") == true) View.VISIBLE else View.GONE
            var url = item.imgurl
            if (url?.startsWith("//") == true) {
                url = "https:$url"
            }

            if (url.isNullOrBlank()) {
                binding.ivImageNews.visibility = View.GONE
            } else {
                binding.ivImageNews.visibility = View.VISIBLE
                Glide.with(binding.root.context).load(url).into(binding.ivImageNews)
            }
            binding.root.setOnClickListener {
                val index = adapterPosition
                // index > 0 skips the header, and NO_POSITION means the row has no current place
                // in the adapter. onClick gets index - 1, which is the item's place in items.
                if (index != RecyclerView.NO_POSITION && index > 0) {
                    if (isWebView == 1L && !item.url.isNullOrBlank()) {
                        val bundle = Bundle().apply { putString("url", item.url) }
                        val navController = binding.root.findNavController()
                        // A second tap after the webview has opened finds no such action there.
                        if (navController.currentDestination?.id == R.id.prFragment) {
                            navController.navigate(R.id.action_prFragment_to_webviewFragment, bundle)
                        }
                    } else onClick(item, index - 1)
                }
            }
            // Colors are set again on every bind, so recycled rows follow the theme that
            // ThemeUtils reports at bind time.
            val context = itemView.context
            val isDarkModeEnabled = ThemeUtils.isDarkModeEnabled(context)
            binding.tvTitle.setTextColor(ContextCompat.getColor(context, if (isDarkModeEnabled) R.color.white else R.color.black))
            binding.clCard.setBackgroundColor(
                ContextCompat.getColor(context, if (isDarkModeEnabled) R.color.colorBlackBright else R.color.white)
            )
        }
    }

    /**
     * API 24 and up pass the legacy mode flag; older versions use the single-argument call.
     */
    private fun fromHtml(html: String): Spanned =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        else Html.fromHtml(html)
}
