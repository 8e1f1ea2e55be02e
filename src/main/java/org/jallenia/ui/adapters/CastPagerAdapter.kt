/*
 * onBindViewHolder reads elements[position] directly, so a row's adapter position is also the
 * index passed to onClick. onCreateViewHolder builds each row in code and hands its four child
 * views to CastViewHolder. bind then fills or hides every one of them for each element, so nothing
 * set for one element carries over to a recycled row.
 */
package org.jallenia.ui.adapters

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import org.jallenia.R
import unnamed.Elem

/**
 * Vertical list of cast elements, one row each: photo, title, text and author. The rows are built
 * in code. A tap on a row reports its position to onClick.
 */
class CastPagerAdapter(
    private val elements: List<Elem>,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<CastPagerAdapter.CastViewHolder>() {

    /**
     * Keeps the four child views directly, so bind needs no lookups; root only becomes itemView.
     */
    inner class CastViewHolder(
        root: LinearLayout,
        val photo: ImageView,
        val title: TextView,
        val text: TextView,
        val author: TextView
    ) : RecyclerView.ViewHolder(root) {

        fun bind(element: Elem) {
            // A null imgpath becomes an empty string, so null and blank both hide the photo.
            var imageUrl = element.imgpath?.trim().orEmpty()
            if (imageUrl.isNotBlank()) {
                // Same normalisation as the details screen: "//host/a.jpg" becomes
                // "https://host/a.jpg", a bare "host/a.jpg" gets "https://" in front.
                imageUrl = when {
                    imageUrl.startsWith("//") -> "https:$imageUrl"
                    imageUrl.startsWith("http") -> imageUrl
                    else -> "https://$imageUrl"
                }
                photo.visibility = View.VISIBLE
                Glide.with(photo)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(photo)
            } else {
                // Hiding the photo, not just skipping the load, keeps a recycled row from showing
                // the previous element's image.
                photo.visibility = View.GONE
            }

            showText(title, element.title)
            showText(text, element.text)
            showText(author, element.author)

            itemView.setOnClickListener {
                // bindingAdapterPosition is read at tap time, so it reflects the row's current
                // position, not the one at bind.
                onClick(bindingAdapterPosition)
            }
        }

        private fun showText(view: TextView, value: String?) {
            // Visibility is decided on the raw string before HTML parsing: null or blank hides the
            // view.
            view.text = HtmlCompat.fromHtml(value.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)
            view.visibility = if (value.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CastViewHolder {
        val context = parent.context
        // 8dp in pixels, e.g. 16 px at density 2.0; title, text and author take all or half of it
        // as top spacing.
        val padding = (8 * context.resources.displayMetrics.density).toInt()

        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The row is the RecyclerView's direct child, so it needs RecyclerView.LayoutParams:
            // full width, height from content.
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPadding(0, padding, 0, padding)
        }
        val photo = ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // With adjustViewBounds and wrap_content height, the photo's height follows the
            // image's aspect ratio at full width.
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        val title = TextView(context).apply {
            textSize = 16f
            setTypeface(typeface, Typeface.BOLD)
            setPadding(0, padding, 0, 0)
        }
        val text = TextView(context).apply {
            textSize = 15f
            setPadding(0, padding / 2, 0, 0)
        }
        val author = TextView(context).apply {
            textSize = 13f
            setTextColor(ContextCompat.getColor(context, R.color.greyForLowerText))
            setPadding(0, padding / 2, 0, 0)
        }

        // The order of addView is the top-to-bottom order on screen.
        root.addView(photo)
        root.addView(title)
        root.addView(text)
        root.addView(author)
        return CastViewHolder(root, photo, title, text, author)
    }

    override fun onBindViewHolder(holder: CastViewHolder, position: Int) {
        holder.bind(elements[position])
    }

    override fun getItemCount(): Int = elements.size
}
