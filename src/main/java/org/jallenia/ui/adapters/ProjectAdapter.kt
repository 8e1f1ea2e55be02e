/*
 * Shows the latest project news in a RecyclerView with no header, plus an optional loading row at
 * the end while more items load. submitList diffs the held list against the new one, replaces it
 * and sends the changes straight to the adapter. The footer methods toggle the extra last row.
 * Each row shows its HTML title, time, marker icons, image and theme colors. Tapping a row either
 * opens the webview from projectFragment or hands the item and its position to onClick.
 */
package org.jallenia.ui.adapters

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
import org.jallenia.utils.diff_utils.LastNewsDiffCallback

/**
 * With no header row, the position given to onClick is also the item's index in items.
 */
class ProjectAdapter(
    private val onClick: (LastNewsData, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<LastNewsData>()

    companion object {
        private const val ITEM_VIEW_TYPE_NEWS = 0
        private const val ITEM_VIEW_TYPE_LOADING = 1
    }

    /**
     * When true, the footer sits at items.size: with 3 items, news rows are 0 to 2, the footer is
     * 3 and itemCount is 4.
     */
    private var isLoadingAdded = false

    override fun getItemViewType(position: Int): Int {
        return if (position == items.size && isLoadingAdded) ITEM_VIEW_TYPE_LOADING
        else ITEM_VIEW_TYPE_NEWS
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ITEM_VIEW_TYPE_NEWS) {
            val binding = ItemDefoultNewsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            NewsViewHolder(binding)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            LoadingViewHolder(view)
        }
    }

    override fun getItemCount(): Int = items.size + if (isLoadingAdded) 1 else 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows have nothing to bind, so only news holders are handled.
        when (holder) {
            is NewsViewHolder -> holder.bind(items[position])
        }
    }

    fun submitList(newItems: List<LastNewsData>) {
        // The diff is computed before items is cleared. Adapter positions equal list indices here,
        // so the result is dispatched directly to this adapter.
        val diff = DiffUtil.calculateDiff(LastNewsDiffCallback(items, newItems))
        items.clear()
        items.addAll(newItems)
        diff.dispatchUpdatesTo(this)
    }

    fun addLoadingFooter() {
        if (!isLoadingAdded) {
            isLoadingAdded = true
            // items.size is the first index past the news rows, which is where the footer row
            // appears.
            notifyItemInserted(items.size)
        }
    }

    fun removeLoadingFooter() {
        if (isLoadingAdded) {
            isLoadingAdded = false
            notifyItemRemoved(items.size)
        }
    }

    inner class NewsViewHolder(val binding: ItemDefoultNewsBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: LastNewsData) {

            // A null title leaves the text null, so the row shows no title rather than failing in
            // fromHtml.
            binding.tvTitle.text = item.title?.let { fromHtml(it) }
            binding.tvTime.text =
                DateTimeUtils.formatTimestampWithoutSeconds(item.options?.dateText ?: "")
            // Missing options or isWebview default to 1L, which shows the website icon and routes
            // taps with a url to the webview.
            val isWebView = item.options?.isWebview ?: 1L
            binding.ivGoToWebsite.visibility =
                if (isWebView == 1L) View.VISIBLE else View.GONE
            val icons = item.options?.icons?.filterIsInstance<String>()

            binding.ivImage.visibility =
                if (icons?.contains("photo") == true) View.VISIBLE else View.GONE
            binding.ivLocked.visibility =
                if (icons?.contains("locked") == true) View.VISIBLE else View.GONE
            binding.ivVideo.visibility =
                if (icons?.contains("video") == true) View.VISIBLE else View.GONE
            val url = if (item.imgurl?.startsWith("//") == true) {
                "https:${item.imgurl}"
            } else {
                item.imgurl
            }
            if (url.isNullOrBlank()) {
                binding.ivImageNews.visibility = View.GONE
            } else {
                binding.ivImageNews.visibility = View.VISIBLE
                Glide.with(binding.root.context)
                    .load(url)
                    .into(binding.ivImageNews)
            }

            binding.root.setOnClickListener {
                val pos = adapterPosition
                // NO_POSITION means the row has no current adapter place, so the tap is ignored.
                if (pos != RecyclerView.NO_POSITION) {
                    if (isWebView == 1L && !item.url.isNullOrBlank()) {
                        val bundle = Bundle().apply { putString("url", item.url) }
                        binding.root.findNavController().apply {
                            val currentFragmentId =
                                currentDestination?.id
                            // Navigation runs only from projectFragment, so a repeated tap after
                            // the webview has opened does nothing.
                            if (currentFragmentId == R.id.projectFragment) {
                                navigate(R.id.action_projectFragment_to_webviewFragment, bundle)
                            }
                        }
                    } else {
                        onClick(item, pos)
                    }
                }
            }
            val context = itemView.context
            val isDarkModeEnabled = ThemeUtils.isDarkModeEnabled(context)
            binding.tvTitle.setTextColor(ContextCompat.getColor(context, if (isDarkModeEnabled) R.color.white else R.color.black))
            binding.clCard.setBackgroundColor(
                ContextCompat.getColor(context, if (isDarkModeEnabled) R.color.colorBlackBright else R.color.white)
            )
        }
    }

    inner class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * API 24 and up use the legacy mode flag; older versions use the single-argument parse.
     */
    private fun fromHtml(html: String): Spanned =
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) Html.fromHtml(
            html,
            Html.FROM_HTML_MODE_LEGACY
        )
        else Html.fromHtml(html)
}
