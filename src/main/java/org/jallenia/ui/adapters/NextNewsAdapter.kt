/*
 * Renders full news articles as RecyclerView items, one article per item, and turns each
 * DetailsNewsInfo into a header, a body of mixed views and a footer. processMediaInHtml rewrites
 * the article HTML so that images, galleries, iframes and cast blocks become "<!--type:id-->"
 * markers. NextNewsViewHolder.bind splits the text on those markers and adds, in document order, a
 * text or table view for each piece between them and a native view for each marker. Tapping an
 * image opens a full-screen zoomable overlay on the activity's decor view; it is kept in
 * currentOverlay so the back callback registered in init can close it first. Recycled holders
 * release their map and WebViews through cleanup.
 */
package org.jallenia.ui.adapters

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.chrisbanes.photoview.PhotoView
import com.google.firebase.analytics.FirebaseAnalytics

import org.jallenia.R
import org.jallenia.utils.DateTimeUtils
import org.jallenia.utils.HtmlMediaRenderer
import org.jallenia.utils.ThemeUtils
import org.jallenia.utils.pref.PreferenceHelper
import org.osmdroid.config.Configuration
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

import unnamed.DetailsNewsInfo

/**
 * Holds the article list and the state that all holders share: the preference and analytics
 * objects created together with the views, and the one open image overlay. Every link opens
 * R.id.webviewFragment with a "url" argument; translations and related stories open details.
 */
class NextNewsAdapter(
    val activity: FragmentActivity,
    private val viewLifecycleOwner: LifecycleOwner
) : RecyclerView.Adapter<NextNewsAdapter.NextNewsViewHolder>() {
    /**
     * Articles in adapter order. setItems and addItem only replace or append, and onBindViewHolder
     * reads positions straight from this list.
     */
    private val items = mutableListOf<DetailsNewsInfo>()
    /**
     * Assigned in onCreateViewHolder, so no bind may run before at least one holder has been
     * created. Each new holder replaces it with a fresh instance.
     */
    private lateinit var preferenceHelper: PreferenceHelper
    /**
     * Assigned together with preferenceHelper in onCreateViewHolder. bind and all the click
     * handlers log through it.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * The image overlay currently attached to the decor view, or null when none is open. An image
     * tap sets it; closeOverlay or a tap on the overlay image clears it.
     */
    var currentOverlay: FrameLayout? = null
    init {
        // Tying the callback to viewLifecycleOwner removes it when that lifecycle is destroyed.
        // While an overlay is open, back closes the overlay instead of leaving the screen.
        activity.onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (currentOverlay != null) {
                        closeOverlay()
                    } else {
                        // Without an overlay, the callback disables itself before calling
                        // onBackPressed. The dispatcher then hands the press to the next handler
                        // instead of running this one again.
                        isEnabled = false
                        activity.onBackPressed()
                    }
                }
            }
        )
    }
    /**
     * Detaches the overlay from whatever parent holds it and forgets it. With no overlay open it
     * does nothing, so calling it again has no effect.
     */
    fun closeOverlay() {
        currentOverlay?.let { overlay ->
            (overlay.parent as? ViewGroup)?.removeView(overlay)
            currentOverlay = null
        }
    }
    /**
     * Replaces the whole list, but when the old list was not empty it only announces the tail as
     * inserted. newItems is therefore expected to begin with the old items: 3 old items and 5 new
     * ones notify 2 insertions starting at position 3.
     */
    fun setItems(newItems: List<DetailsNewsInfo>) {
        val oldSize = items.size
        items.clear()
        items.addAll(newItems)
        // When starting from an empty list, everything is redrawn at once instead of being
        // announced as a range.
        if (oldSize == 0) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeInserted(oldSize, items.size - oldSize)
        }
    }

    /**
     * Appends one article. It is dropped when it has no news id or when an article with the same
     * id is already present, so repeated loads of one story add it only once.
     */
    fun addItem(newItem: DetailsNewsInfo) {
        val id = newItem.news?.id ?: return
        if (items.any { it.news?.id == id }) return

        items.add(newItem)
        notifyItemInserted(items.size - 1)
    }
    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Every holder inflates item_next_news. Creating a holder is also what initialises
     * preferenceHelper and firebaseAnalytics for the whole adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NextNewsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_next_news, parent, false)
        preferenceHelper = PreferenceHelper(parent.context)
        firebaseAnalytics = FirebaseAnalytics.getInstance(parent.context)
        return NextNewsViewHolder(view)
    }

    override fun onBindViewHolder(holder: NextNewsViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
    /**
     * Releases the map and WebViews of a holder that leaves the screen. The next bind rebuilds the
     * body from scratch anyway.
     */
    override fun onViewRecycled(holder: NextNewsViewHolder) {
        super.onViewRecycled(holder)
        holder.cleanup()
    }
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) = Unit

            override fun onChildViewDetachedFromWindow(view: View) = Unit
        })
    }

    /**
     * The header and footer views come from the layout and are only updated. newsContainer_item is
     * emptied and refilled on every bind, so its children always belong to the current article.
     */
    inner class NextNewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val container = view.findViewById<LinearLayout>(R.id.newsContainer_item)
        private val title = view.findViewById<TextView>(R.id.newsTitle_item)
        private val category = view.findViewById<TextView>(R.id.newsCategory_item)
        private val time = view.findViewById<TextView>(R.id.newsTime_item)
        private val viewsIcon = view.findViewById<ImageView>(R.id.ivEye_item)
        private val viewsCount = view.findViewById<TextView>(R.id.tvViews_item)
        private val languages = view.findViewById<RecyclerView>(R.id.rvLanguages_item)
        private val headerImageContainer = view.findViewById<FrameLayout>(R.id.headerImageContainer_item)
        private val headerImage = view.findViewById<ImageView>(R.id.ivHeaderImage_item)
        private val imageOverlay = view.findViewById<LinearLayout>(R.id.imageOverlayText_item)
        private val imageTitle = view.findViewById<TextView>(R.id.tvImageTitle_item)
        private val imageAuthor = view.findViewById<TextView>(R.id.tvImageAuthor_item)
        private val prevStory = view.findViewById<TextView>(R.id.tvPrev_item)
        private val nextStory = view.findViewById<TextView>(R.id.tvPrevNext_item)
        private val mapView = view.findViewById<MapView>(R.id.mapView_item)
        private val footer = view.findViewById<TextView>(R.id.tvFooter_item)
        private val storynetHeader = view.findViewById<TextView>(R.id.tvReadStorynet_item)
        private val storynet = view.findViewById<RecyclerView>(R.id.rvStorynet_item)
        private val keywords = view.findViewById<TextView>(R.id.newsKeyWords_item)
        private val link = view.findViewById<TextView>(R.id.tvLink_item)
        private val divider2 = view.findViewById<View>(R.id.divider2_item)
        private val divider3 = view.findViewById<View>(R.id.divider3_item)
        private val divider4 = view.findViewById<View>(R.id.divider4_item)
        /**
         * Context of the item view, used for resources and colors and for every view that bind
         * creates.
         */
        val context: Context = view.context

        /**
         * Applies the three user text sizes from preferences, in sp: titleTextSize for the
         * headline, textSize for the previous and next links, and lowTextSize for metadata,
         * footer, keywords and image captions.
         */
        private fun applyUserTextSize() {
            val pref = preferenceHelper
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, pref.titleTextSize)
            category.setTextSize(TypedValue.COMPLEX_UNIT_SP, pref.lowTextSize)
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, pref.lowTextSize)
            viewsCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, pref.lowTextSize)
            footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, pref.lowTextSize)
            link.setTextSize(TypedValue.COMPLEX_UNIT_SP, pref.lowTextSize)
            storynetHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, pref.lowTextSize)
            keywords.setTextSize(TypedValue.COMPLEX_UNIT_SP, pref.lowTextSize)
            prevStory.setTextSize(TypedValue.COMPLEX_UNIT_SP, pref.textSize)
            nextStory.setTextSize(TypedValue.COMPLEX_UNIT_SP, pref.textSize)
            imageTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, pref.lowTextSize)
            imageAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP, pref.lowTextSize)
        }

        /**
         * Each optional section sets both its shown and its hidden state, because a recycled
         * holder still shows whatever the previous article left. The order is: header texts, view
         * count, translations, header image, previous and next links, the marker-based body, map,
         * related stories, keywords, fallback link, then an analytics event.
         */
        fun bind(item: DetailsNewsInfo) {
            applyUserTextSize()
            // textColor is white in dark mode and black otherwise. It is reused for the body text,
            // the related-stories header and the bold previous/next labels.
            val isDarkMode = ThemeUtils.isDarkModeEnabled(context)
            val textColor = ContextCompat.getColor(context, if (isDarkMode) android.R.color.white else android.R.color.black)
            title.text = HtmlMediaRenderer.fromHtml(context, item.news?.title ?: "", {})
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferenceHelper.titleTextSize)
            title.setTextColor(textColor)
            category.text = HtmlMediaRenderer.fromHtml(context, item.options?.category?.title ?: "", {})
            category.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferenceHelper.lowTextSize)
            category.setTextColor(ContextCompat.getColor(context, R.color.greyForLowerText))
            // A missing date passes an empty string to the formatter.
            time.text = HtmlMediaRenderer.fromHtml(context, DateTimeUtils.formatTimestampWithoutSeconds(item.news?.date ?: ""), {})
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferenceHelper.lowTextSize)
            time.setTextColor(ContextCompat.getColor(context, R.color.greyForLowerText))
            val viewCount = item.options?.view
            // The count, its eye icon and the two dividers beside it appear only for a positive
            // count. Null, zero or a negative value hides all four.
            if (viewCount != null && viewCount > 0) {
                viewsIcon.visibility = View.VISIBLE
                viewsCount.visibility = View.VISIBLE
                viewsCount.text = "$viewCount"
                viewsCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferenceHelper.lowTextSize)
                viewsCount.setTextColor(ContextCompat.getColor(context, R.color.greyForLowerText))
                divider2.visibility = View.VISIBLE
                divider3.visibility = View.VISIBLE
                divider2.setBackgroundColor(Color.parseColor("#E0E0E0"))
                divider3.setBackgroundColor(Color.parseColor("#E0E0E0"))
            } else {
                viewsIcon.visibility = View.GONE
                viewsCount.visibility = View.GONE
                divider2.visibility = View.GONE
                divider3.visibility = View.GONE
            }
            // The translations row is horizontal and gets a new adapter on every bind. An empty
            // list hides it just as null does, and tapping a translation opens its details.
            item.translate?.takeIf { it.isNotEmpty() }?.let { translations ->
                languages.visibility = View.VISIBLE
                languages.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                languages.adapter = LanguageAdapter(translations, TranslateSelectedHandler(this@NextNewsAdapter, this))
            } ?: run {
                languages.visibility = View.GONE
            }
            var imageUrl = item.options?.image?.imgpath?.trim().orEmpty()
            if (imageUrl.isNotBlank()) {
                imageUrl = when {
                    imageUrl.startsWith("//") -> "https:$imageUrl"
                    imageUrl.startsWith("http") -> imageUrl
                    else -> "https://$imageUrl"
                }

                headerImage.visibility = View.VISIBLE
                headerImageContainer.visibility = View.VISIBLE

                Glide.with(itemView.context).load(imageUrl).fitCenter().into(headerImage)
                // Copied to a val so the click listener loads exactly this bind's address. A tap
                // builds a full-screen FrameLayout holding a zoomable PhotoView and adds it to the
                // decor view, so it covers the whole window above the list. It also records the
                // overlay in currentOverlay for back handling.
                val url = imageUrl
                headerImage.setOnClickListener { view ->
                    val overlayLayout = FrameLayout(view.context).apply {
                        layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        setBackgroundColor(Color.parseColor("#CC000000"))
                    }
                    currentOverlay = overlayLayout
                    val overlayImage = PhotoView(view.context).apply {
                        layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        ).apply { gravity = Gravity.CENTER }
                        adjustViewBounds = true
                        Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(this)
                        setOnClickListener {
                            (overlayLayout.parent as? ViewGroup)?.removeView(overlayLayout)
                            // The identity check clears currentOverlay only if it still points at
                            // this overlay, so a newer overlay is not forgotten when an older one
                            // is closed by tap.
                            if (currentOverlay === overlayLayout) currentOverlay = null
                        }
                    }
                    overlayLayout.addView(overlayImage)
                    activity.window?.decorView?.let { decorView ->
                        (decorView as? ViewGroup)?.addView(overlayLayout)
                    }
                }
                val captionTitle = item.options?.image?.title?.trim().orEmpty()
                val author = item.options?.image?.author?.trim().orEmpty()

                // The caption block appears when there is a title or an author. Each line hides on
                // its own when empty, and the author line always starts with "// ".
                if (captionTitle.isNotEmpty() || author.isNotEmpty()) {
                    imageOverlay.visibility = View.VISIBLE
                    imageTitle.text = captionTitle
                    imageTitle.visibility = if (captionTitle.isNotEmpty()) View.VISIBLE else View.GONE
                    imageAuthor.text = "// $author"
                    imageAuthor.visibility = if (author.isNotEmpty()) View.VISIBLE else View.GONE
                } else {
                    imageOverlay.visibility = View.GONE
                }
            } else {
                headerImageContainer.visibility = View.GONE
                headerImage.visibility = View.GONE
                imageOverlay.visibility = View.GONE
            }
            // The previous-story link shows only for a non-blank url, and a blank title falls back
            // to the label word itself. The spans cover characters 0 to 13: the 11-letter label
            // plus ": ". This makes the label bold and textColor, while the story title keeps the
            // view's own color.
            item.prevnext?.prev?.let { prev ->
                if (!prev.url.isNullOrBlank()) {
                    prevStory.visibility = View.VISIBLE
                    val prevTitle = prev.title?.takeIf { it.isNotBlank() } ?: "Предистория"
                    val fullText = "Предистория: $prevTitle"
                    val spannable = SpannableStringBuilder(fullText).apply {
                        setSpan(ForegroundColorSpan(textColor), 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        setSpan(StyleSpan(Typeface.BOLD), 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    val bgColor = ContextCompat.getColor(context, if (isDarkMode)R.color.grey_for_background_prev else R.color.prev_next_background)
                    prevStory.setBackgroundColor(bgColor)
                    prevStory.text = spannable
                    prevStory.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferenceHelper.textSize)
                    // Logs prev_story_clicked with the news id ("unknown" when missing) and the
                    // target url, then opens that url.
                    prevStory.setOnClickListener {
                        firebaseAnalytics.logEvent("prev_story_clicked", Bundle().apply {
                            putString("news_id", item.news?.id ?: "unknown")
                            putString("url", prev.url)
                        })
                        itemView.findNavController().navigate(R.id.webviewFragment, bundleOf("url" to prev.url))
                    }
                } else {
                    prevStory.visibility = View.GONE
                    prevStory.setOnClickListener(null)
                }
            } ?: run {
                prevStory.visibility = View.GONE
                prevStory.setOnClickListener(null)
            }
            // Follows the same rules as the previous-story link. The next-story label is also 11
            // letters, so the same 13-character span covers the label and ": ".
            item.prevnext?.next?.let { next ->
                if (!next.url.isNullOrBlank()) {
                    nextStory.visibility = View.VISIBLE
                    val nextTitle = next.title?.takeIf { it.isNotBlank() } ?: "Продолжение"
                    val fullText = "Продолжение: $nextTitle"
                    val spannable = SpannableStringBuilder(fullText).apply {
                        setSpan(ForegroundColorSpan(textColor), 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        setSpan(StyleSpan(Typeface.BOLD), 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    val bgColor = ContextCompat.getColor(context, if (isDarkMode)R.color.grey_for_background_prev else R.color.prev_next_background)
                    nextStory.setBackgroundColor(bgColor)
                    nextStory.text = spannable
                    nextStory.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferenceHelper.textSize)
                    nextStory.setOnClickListener {
                        firebaseAnalytics.logEvent("next_story_clicked", Bundle().apply {
                            putString("news_id", item.news?.id ?: "unknown")
                            putString("url", next.url)
                        })
                        itemView.findNavController().navigate(R.id.webviewFragment, bundleOf("url" to next.url))
                    }
                } else {
                    nextStory.visibility = View.GONE
                    nextStory.setOnClickListener(null)
                }
            } ?: run {
                nextStory.visibility = View.GONE
                nextStory.setOnClickListener(null)
            }
            // The body is rebuilt from nothing on each bind: the old views are removed and the
            // article text is converted to markers first.
            container.removeAllViews()
            val htmlContent = processMediaInHtml(item.news?.text ?: "", item)
            // split and findAll use the same pattern, so n markers give n + 1 parts and marker i
            // belongs right after part i. For example, "A<!--image:x-->B" gives the parts "A" and
            // "B" and one image marker "x", rendered as A, image, B. The last part has no marker
            // after it.
            val parts = htmlContent.split(Regex("<!--(gallery|iframe|cast|image):([^>]+)-->"))
            val comments = Regex("<!--(gallery|iframe|cast|image):([^>]+)-->").findAll(htmlContent).map { it.groupValues }.toList()
            var commentIndex = 0
            parts.forEachIndexed { index, part ->
                val trimmed = part.trim()
                Log.d("TRIMED_BEFORE", trimmed)

                // Strips runs of br tags and stray p tags from both ends of each segment, so text
                // blocks don't begin or end with blank lines next to media. The final segment is
                // also unwrapped when it is one whole paragraph.
                val cleaned = trimmed
                    .trim()
                    .replace(Regex("^\\s*(<br\\s*/?>)+\\s*", RegexOption.IGNORE_CASE), "")
                    .replace(Regex("\\s*(<br\\s*/?>)+\\s*$", RegexOption.IGNORE_CASE), "")
                    .replace(Regex("^\\s*(</p>\\s*<p>|\\s*<p>)\\s*"), "")
                    .replace(Regex("\\s*(</p>\\s*<p>|<p>|</p>)\\s*$"), "")
                    .trim()
                    .let {
                        if (index == parts.lastIndex &&
                            it.matches(Regex("^<p>.*</p>$", RegexOption.IGNORE_CASE))
                        ) {
                            it.replace(Regex("^<p>|</p>$", RegexOption.IGNORE_CASE), "")
                        } else it
                    }
                Log.d("TRIMED_AFTER", cleaned)
                if (cleaned.isNotEmpty()) {
                    // A segment containing a table goes to a WebView with JavaScript off, a white
                    // background and a height that wraps its content. Every other segment becomes
                    // a TextView.
                    if (cleaned.contains("<table")) {
                        WebView(context).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            settings.javaScriptEnabled = false
                            setBackgroundColor(Color.WHITE)
                            loadDataWithBaseURL(null, cleaned, "text/html", "utf-8", null)
                            container.addView(this)
                        }
                    } else {
                        // Line spacing is first reset, then set to 1dp extra with a 1.2
                        // multiplier; the later call is the one that applies. The callback given
                        // to the renderer invalidates this TextView, and LinkMovementMethod makes
                        // links in the body clickable.
                        TextView(context).apply {
                            setLineSpacing(0f, 1f)
                            includeFontPadding = false
                            setPadding(0, 0, 0, 0)
                            text = HtmlMediaRenderer.fromHtml(
                                context,
                                cleaned,
                                { invalidate() }
                            )
                            setTextColor(textColor)
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, preferenceHelper.textSize)
                            movementMethod = LinkMovementMethod.getInstance()
                            val lineSpacing = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                1f,
                                resources.displayMetrics
                            )
                            setLineSpacing(lineSpacing, 1.2f)
                            container.addView(this)
                        }
                    }
                }

                if (commentIndex < comments.size) {
                    // groupValues holds the whole match, the type and the id. For iframe and image
                    // the id is a URL; for gallery and cast it is the key into item.gallery or
                    // item.cast. commentIndex advances even when a marker renders nothing, so
                    // markers stay aligned with parts.
                    val (_, type, id) = comments[commentIndex]
                    when (type) {
                        "iframe" -> {
                            // The embedded page gets a fixed height of 400dp, has JavaScript and
                            // DOM storage on, and may play media without a tap. It loads the
                            // marker's URL directly.
                            WebView(context).apply {
                                layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(400)
                                )
                                settings.javaScriptEnabled = true
                                settings.domStorageEnabled = true
                                settings.mediaPlaybackRequiresUserGesture = false
                                setBackgroundColor(Color.TRANSPARENT)
                                loadUrl(id)
                                container.addView(this)
                            }
                        }
                        "gallery" -> item.gallery?.get(id)?.takeIf { !it.images.isNullOrEmpty() }?.let { galleryItem ->
                            val galleryImages = galleryItem.images!!
                            val galleryLayout = FrameLayout(context).apply {
                                // The gallery height is 9/16 of the screen width, so a 1080 px
                                // wide screen gives 607 px. The 20 margins are raw pixels, not dp.
                                val screenWidth = Resources.getSystem().displayMetrics.widthPixels
                                val imageHeight = (screenWidth * 9f / 16f).toInt()
                                layoutParams = ViewGroup.MarginLayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    imageHeight
                                ).apply {
                                    setMargins(0, 20, 0, 20)
                                }
                            }
                            val viewPager = ViewPager2(context).apply {
                                layoutParams = FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT
                                )
                                // A tap on a page opens the full-screen gallery at that page.
                                adapter = ImagePagerAdapter(ImagePagerOverlayHandler(this, this@NextNewsAdapter, galleryImages.filterNotNull()), galleryImages)
                                orientation = ViewPager2.ORIENTATION_HORIZONTAL
                                // Keeps one page on each side of the visible one loaded.
                                offscreenPageLimit = 1
                            }
                            // The counter sits at the bottom start corner and shows "1 / n" until
                            // the first page change.
                            val counterTextView = TextView(context).apply {
                                textSize = 14f
                                setTextColor(Color.WHITE)
                                setPadding(dpToPx(12), dpToPx(6), dpToPx(12), dpToPx(6))
                                setBackgroundColor(Color.parseColor("#66000000"))
                                layoutParams = FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    Gravity.BOTTOM or Gravity.START
                                )
                                text = "1 / ${galleryImages.size}"
                            }
                            // Keeps the "current / total" counter in sync with the visible page
                            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                                override fun onPageSelected(position: Int) {
                                    counterTextView.text = "${position + 1} / ${galleryImages.size}"
                                }
                            })
                            galleryLayout.addView(viewPager)
                            galleryLayout.addView(counterTextView)
                            container.addView(galleryLayout)
                        }
                        "cast" -> item.cast?.get(id)?.takeIf { it.elements.isNotEmpty() }?.let { castItem ->
                            val castElements = castItem.elements

                            val castLayout = FrameLayout(context).apply {
                                layoutParams = ViewGroup.MarginLayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                ).apply {
                                    setMargins(0, 20, 0, 20)
                                }
                            }
                            val rvCast = RecyclerView(context).apply {
                                layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                                clipToPadding = false
                                clipChildren = false
                                isNestedScrollingEnabled = false
                                adapter = CastPagerAdapter(castElements) { position ->
                                    val photo = castElements[position].imgpath?.trim().orEmpty()
                                    ImageOverlayOpener(this@NextNewsViewHolder, this@NextNewsAdapter)(if (photo.startsWith("//")) "https:$photo" else photo)
                                }
                            }
                            castLayout.addView(rvCast)
                            container.addView(castLayout)
                            rvCast.post { rvCast.requestLayout() }
                        }
                        "image" -> if (id.isNotBlank()) {
                            // Made absolute as the header image is, for the view and the overlay.
                            val inlineUrl = when {
                                id.startsWith("//") -> "https:$id"
                                id.startsWith("http") -> id
                                else -> "https://$id"
                            }
                            val imageLayout = FrameLayout(context).apply {
                                layoutParams = ViewGroup.MarginLayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                ).apply {
                                    setMargins(0, 20, 0, 20)
                                }
                            }
                            AppCompatImageView(context).apply {
                                layoutParams = FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                ).apply {
                                    gravity = Gravity.CENTER
                                }
                                adjustViewBounds = true
                                scaleType = ImageView.ScaleType.FIT_CENTER
                                Glide.with(this).load(inlineUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(this)
                                setOnClickListener {
                                    val overlayLayout = FrameLayout(context).apply {
                                        setBackgroundColor(Color.parseColor("#CC000000"))
                                        layoutParams = FrameLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT
                                        )
                                    }
                                    currentOverlay = overlayLayout
                                    val overlayImage = PhotoView(context).apply {
                                        layoutParams = FrameLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT
                                        ).apply { gravity = Gravity.CENTER }
                                        adjustViewBounds = true
                                        Glide.with(this).load(inlineUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(this)
                                        setOnClickListener {
                                            (overlayLayout.parent as? ViewGroup)?.removeView(overlayLayout)
                                            if (currentOverlay === overlayLayout) currentOverlay = null
                                        }
                                    }
                                    overlayLayout.addView(overlayImage)
                                    activity.window?.decorView?.let { decorView ->
                                        (decorView as? ViewGroup)?.addView(overlayLayout)
                                    }
                                }
                                imageLayout.addView(this)
                            }
                            container.addView(imageLayout)
                        }
                    }
                    commentIndex++
                }
            }
            // The map appears only when langlat splits on commas into exactly two values that both
            // parse as doubles. For example, "42.87, 74.59" becomes GeoPoint(42.87, 74.59). One
            // value, three values or any unparsable part hides the map.
            item.news?.langlat?.split(",")?.map { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 && it[0] != null && it[1] != null }?.let { coords ->
                mapView.visibility = View.VISIBLE
                // The osmdroid configuration is loaded from the private "osm_prefs" preferences
                // before the map is set up.
                val osmPrefs = context.getSharedPreferences("osm_prefs", Context.MODE_PRIVATE)
                val osmConfig = Configuration.getInstance()
                osmConfig.load(context, osmPrefs)
                mapView.setMultiTouchControls(true)
                // On down and move, the parent is told not to intercept, so drags pan the map
                // instead of scrolling the list; up and cancel hand control back. Returning false
                // lets the MapView still handle every event.
                mapView.setOnTouchListener { v, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                            v.parent.requestDisallowInterceptTouchEvent(true)
                            false
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            v.parent.requestDisallowInterceptTouchEvent(false)
                            false
                        }
                        else -> false
                    }
                }
                val point = GeoPoint(coords[0]!!, coords[1]!!)
                // Centres the map at zoom 14. The marker is anchored at its horizontal centre and
                // bottom edge, so the icon's bottom point sits on the coordinates.
                mapView.controller.setZoom(14.0)
                mapView.controller.setCenter(point)
                val marker = Marker(mapView)
                marker.position = point
                marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                marker.icon = ContextCompat.getDrawable(context, R.drawable.map_marker)
                // Pins of the holder's earlier binds go first, so only this article's pin stays.
                mapView.overlays.removeAll { it is Marker }
                mapView.overlays.add(marker)
                // map_displayed is logged on every bind that shows a map, with both coordinates
                // and the news id.
                firebaseAnalytics.logEvent("map_displayed", Bundle().apply {
                    putDouble("latitude", coords[0]!!)
                    putDouble("longitude", coords[1]!!)
                    putString("news_id", item.news?.id ?: "unknown")
                })
            } ?: run {
                mapView.visibility = View.GONE
            }
            footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferenceHelper.lowTextSize)
            // Related stories form a vertical list with its header. An empty or missing list hides
            // both, and a tap opens the story's details.
            item.storynet?.takeIf { it.isNotEmpty() }?.let { storynetItems ->
                storynetHeader.visibility = View.VISIBLE
                storynet.visibility = View.VISIBLE
                storynet.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                storynet.adapter = StorynetAdapter(storynetItems, StorynetSelectedHandler(this@NextNewsAdapter, this))
                storynetHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferenceHelper.lowTextSize)
                storynetHeader.setTextColor(textColor)
            } ?: run {
                storynetHeader.visibility = View.GONE
                storynet.visibility = View.GONE
            }
            // Keywords are joined as "#a #b". A missing list gives an empty string, so the view
            // stays visible but shows no text.
            val keywordList = item.options?.keyword
            val keywordText = keywordList?.joinToString(" ") { "#$it" } ?: ""
            keywords.text = HtmlMediaRenderer.fromHtml(context, keywordText, {})
            keywords.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferenceHelper.lowTextSize)
            keywords.setTextColor(ContextCompat.getColor(context, R.color.greyForLowerText))
            // The fallback link shows only when options.url is not blank. It is underlined in the
            // primary color, and a click logs news_link_clicked before opening that url.
            item.options?.url?.takeIf { it.isNotBlank() }?.let { url ->
                link.visibility = View.VISIBLE
                link.text = "Проблема с отображением новости?\nНажмите сюда"
                link.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferenceHelper.lowTextSize)
                link.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                link.paintFlags = link.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                link.setOnClickListener {
                    firebaseAnalytics.logEvent("news_link_clicked", Bundle().apply {
                        putString("news_id", item.news?.id ?: "unknown")
                        putString("url", url)
                    })
                    itemView.findNavController().navigate(R.id.webviewFragment, bundleOf("url" to url))
                }
            } ?: run {
                link.visibility = View.GONE
            }
            // INVISIBLE rather than GONE, so the divider still takes up its space in the layout.
            divider4.visibility = View.INVISIBLE
            // view_news_detail is logged on every bind, including rebinds after scrolling back.
            // Missing fields are sent as empty strings.
            firebaseAnalytics.logEvent("view_news_detail", Bundle().apply {
                putString("news_id", item.news?.id ?: "")
                putString("project", item.options?.project?.title ?: "")
                putString("title", item.news?.title ?: "")
                putString("date", item.news?.date ?: "")
            })
        }
        /**
         * Pauses the map, then tears down each WebView that is a direct child of the container,
         * which covers the table and iframe views. Loading about:blank first stops the page and
         * its media before stopLoading, clearHistory and destroy. The destroyed views stay in the
         * container until the next bind removes them.
         */
        fun cleanup() {
            mapView.onPause()
            (0 until container.childCount).forEach { index ->
                (container.getChildAt(index) as? WebView)?.apply {
                    loadUrl("about:blank")
                    stopLoading()
                    clearHistory()
                    removeAllViews()
                    destroy()
                }
            }
        }
    }

    /**
     * Rewrites article HTML into the marker form that bind splits on. The order matters: lightview
     * links are handled before plain img tags, or their inner img would become a marker for the
     * small src and leave the link around it. Paragraph tags are turned into br before the
     * gallery, iframe and cast blocks are matched. Marker ids are matched with [^>]+, so they can
     * never contain ">".
     */
    private fun processMediaInHtml(html: String, newsItem: DetailsNewsInfo): String {
        // Сначала обрабатываем lightview-ссылки на изображения
        val lightviewPattern = "<a[^>]*class=[\"']lightview[\"'][^>]*href=[\"']([^\"']+)[\"'][^>]*>\\s*<img[^>]*src=[\"']([^\"']+)[\"'][^>]*>\\s*</a>"
        // For example, a lightview link whose href is big.jpg around an img whose src is small.jpg
        // becomes "<!--image:big.jpg-->", keeping the link target rather than the thumbnail.
        var processedHtml = Regex(lightviewPattern, RegexOption.IGNORE_CASE).replace(html) { match ->
            "<!--image:${match.groupValues[1]}-->"
        }

        // Затем заменяем обычные теги изображений
        val imgPattern = "<img[^>]*src=[\"']([^\"']+)[\"'][^>]*>"
        processedHtml = Regex(imgPattern, RegexOption.IGNORE_CASE).replace(processedHtml) { match ->
            "<!--image:${match.groupValues[1]}-->"
        }

        // Далее уже остальная обработка
        val alignPattern = "<p\\s+style\\s*=\\s*['\"]\\s*text-align:\\s*(justify|start|end|left|right|center|justify-all|match-parent)\\s*;?\\s*['\"]\\s*>"
        // Paragraph openers whose style only sets text-align become a plain "<p>", so the
        // following rules, which only match bare p tags, also see them.
        processedHtml = Regex(alignPattern, RegexOption.IGNORE_CASE).replace(processedHtml, "<p>")
        // Removes empty paragraphs, including ones holding only whitespace or non-breaking spaces.
        processedHtml = Regex("<p>(\\s|\u00A0)*</p>").replace(processedHtml, "")
        val galleryIndexPattern = "<p>([^<]*?)</p>(\\s*)(?=<div class=\"aki_gallery_insert_place)"
        // A paragraph directly before a gallery placeholder div is unwrapped: its text and the
        // whitespace after it are kept, and only the tags are removed.
        processedHtml = Regex(galleryIndexPattern).replace(processedHtml, "$1$2")
        // Removes whitespace around the markers already present, so the neighbouring segments in
        // bind don't start or end with it.
        processedHtml = Regex("\\s*<!--(gallery|iframe|cast|image):([^>]+)-->\\s*")
            .replace(processedHtml, "<!--$1:$2-->")
        // Drops an opening or closing p tag when a div tag begins within the next five characters,
        // keeping the whitespace in between.
        processedHtml = Regex("<p>(\\s*)(?=.{0,5}<div[^>]*>)").replace(processedHtml, "$1")
        processedHtml = Regex("</p>(\\s*)(?=.{0,5}<div[^>]*>)").replace(processedHtml, "$1")
        // Every remaining p tag becomes a br, so paragraphs reach bind as line breaks; bind's
        // cleaning then strips the ones at segment edges.
        processedHtml = Regex("</?p>").replace(processedHtml, "<br>")
        processedHtml = Regex("<p>").replace(processedHtml, "<br>")

        // Паттерны для галерей, iframe и кастов
        val galleryPattern = "<div class=\"aki_gallery_insert_place aki_gallery_insert_place(\\d+)\"[^>]*>.*?</div>"
        // A gallery div whose class ends in the number N becomes "<!--gallery:N-->" only when
        // item.gallery has key N; otherwise the div is removed. The lazy .*? stops at the first
        // "</div>".
        processedHtml = Regex(galleryPattern).replace(processedHtml) { match ->
            val galleryId = match.groupValues[1]
            if (newsItem.gallery?.containsKey(galleryId) == true) "<!--gallery:$galleryId-->" else ""
        }

        val iframePattern = "<iframe[^>]+src=[\"']([^\"']+)[\"'][^>]*></iframe>"
        // An iframe with a src and an empty body becomes an iframe marker carrying that src.
        processedHtml = Regex(iframePattern).replace(processedHtml) { match ->
            "<!--iframe:${match.groupValues[1]}-->"
        }

        val castPattern = "<div class=\"aki_casts_insert_place aki_casts_insert_place(\\d+)\"[^>]*>.*?</div>"
        // Cast divs follow the same rule as galleries: a known key becomes "<!--cast:N-->" and an
        // unknown one is removed.
        processedHtml = Regex(castPattern).replace(processedHtml) { match ->
            val castId = match.groupValues[1]
            if (newsItem.cast?.containsKey(castId) == true) "<!--cast:$castId-->" else ""
        }

        return processedHtml
    }
    /**
     * Converts dp to pixels with the system display density and truncates the result: 400 at
     * density 2.75 gives 1100, and 12 at density 1.5 gives 18.
     */
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()
}
