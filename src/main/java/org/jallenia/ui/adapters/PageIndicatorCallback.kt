/*
 * Keeps a "current / total" label in step with a ViewPager2. Positions are zero-based, so position
 * 0 of 4 images shows "1 / 4".
 */
package org.jallenia.ui.adapters

import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import unnamed.GalleryImage

class PageIndicatorCallback(
    private val pageIndicator: TextView,
    private val images: List<GalleryImage>
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        pageIndicator.text = "${position + 1} / ${images.size}"
    }
}
