/*
 * Updates a page label as a ViewPager2 page is selected. The zero-based position is shifted by
 * one, so position 2 of 6 images reads "3 / 6".
 */
package org.jallenia.ui.adapters

import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import unnamed.GalleryImage

class ViewPagerPageIndicatorCallback(
    private val pageIndicator: TextView,
    private val images: List<GalleryImage>
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        pageIndicator.text = "${position + 1} / ${images.size}"
    }
}
