/*
 * Shows one image full screen above the activity. A translucent dark container holding a zoomable
 * PhotoView, loaded by Glide, is attached to the window's decor view and recorded as the adapter's
 * current overlay. Tapping the image detaches the container from whatever parent holds it and
 * forgets it, so the next back press leaves the screen.
 */
package org.jallenia.ui.adapters

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.chrisbanes.photoview.PhotoView

class ImageOverlayOpener(
    private val holder: NextNewsAdapter.NextNewsViewHolder,
    private val adapter: NextNewsAdapter
) : (String) -> Unit {
    override fun invoke(imageUrl: String) {
        val container = FrameLayout(holder.context).apply {
            setBackgroundColor(Color.parseColor("#CC000000"))
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        }
        // Recorded on the adapter before attaching, so the adapter holds this container as its
        // current overlay.
        adapter.currentOverlay = container

        val zoomView = PhotoView(holder.context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER
            }
            adjustViewBounds = true
            Glide.with(this)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(this)

            setOnClickListener {
                (container.parent as? ViewGroup)?.removeView(container)
                if (adapter.currentOverlay === container) adapter.currentOverlay = null
            }
        }

        container.addView(zoomView)

        val decorView = adapter.activity.window?.decorView as? ViewGroup
        // If the activity has no window or its decor view is not a ViewGroup, nothing is shown,
        // yet currentOverlay already points at the container.
        decorView?.addView(container)

    }

}
