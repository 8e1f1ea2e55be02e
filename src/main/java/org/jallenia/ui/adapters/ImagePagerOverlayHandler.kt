/*
 * Opens a full-screen gallery over the activity, starting at a given image index. A translucent
 * container holds a ViewPager2 over the same images, a "page / total" label and a close button.
 * The container is attached to the window's decor view and becomes the adapter's current overlay.
 * Closing goes through the adapter's closeOverlay rather than removing the view here. The label
 * starts from the given index, and a ViewPagerPageIndicatorCallback keeps it current as pages
 * change.
 */
package org.jallenia.ui.adapters

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import unnamed.GalleryImage

class ImagePagerOverlayHandler(
    private val hostPager: ViewPager2,
    private val adapter: NextNewsAdapter,
    private val images: List<GalleryImage>
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        val container = FrameLayout(hostPager.context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.parseColor("#CC000000"))
        }

        // Stored as the adapter's current overlay before anything is attached; the close button
        // below calls the adapter instead of touching the container directly.
        adapter.currentOverlay = container

        val fullScreenViewPager = ViewPager2(hostPager.context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            this.adapter = ImagePagerAdapterFullScreen(images)
            // Jumps to the tapped image without animation; i is a zero-based index into images.
            setCurrentItem(i, false)
        }

        val closeButton = ImageButton(hostPager.context).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setBackgroundColor(Color.TRANSPARENT)
            // Sizes are converted from dp by the adapter: a 64dp square pinned top-end, 32dp from
            // the top and end edges.
            layoutParams = FrameLayout.LayoutParams(
                adapter.dpToPx(64), adapter.dpToPx(64),
                Gravity.END or Gravity.TOP
            ).apply {
                setMargins(
                    adapter.dpToPx(0), adapter.dpToPx(32), adapter.dpToPx(32), adapter.dpToPx(0)
                )
            }

            setOnClickListener {
                adapter.closeOverlay()
            }

        }

        val pageIndicatorTextView = TextView(hostPager.context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(Color.WHITE)
            setPadding(
                adapter.dpToPx(12),
                adapter.dpToPx(6),
                adapter.dpToPx(12),
                adapter.dpToPx(6)
            )
            setBackgroundColor(Color.parseColor("#66000000"))
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            )

            // Filled from i here so the label is right before any page change is reported, e.g. i
            // = 2 with 5 images shows "3 / 5".
            text = "${i + 1} / ${images.size}"

        }
        fullScreenViewPager.registerOnPageChangeCallback(
            ViewPagerPageIndicatorCallback(
                pageIndicatorTextView,
                images
            )
        )

        // Add order sets drawing order: the pager goes at the bottom, with the label and close
        // button drawn over it.
        container.addView(fullScreenViewPager)
        container.addView(pageIndicatorTextView)
        container.addView(closeButton)

        val decorView = adapter.activity.window?.decorView as? ViewGroup
        // If the window or decor view is missing, nothing appears, though currentOverlay already
        // refers to the container.
        decorView?.addView(container)
    }
}
