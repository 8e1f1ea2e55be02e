/*
 * Shows a horizontally swipeable full-screen pager over a GalleryImage list passed in the
 * arguments, opening at a given index. A "current / total" label tracks the selected page. The
 * selected index and the list size are saved through PreferenceHelper.setGalleryState on every
 * page change and again when the view is destroyed. The arguments are read in onCreate, before
 * onCreateView builds the pager from them.
 */
package org.jallenia.ui.full_sreen

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import org.jallenia.R
import org.jallenia.ui.adapters.ImagePagerAdapterFullScreen
import org.jallenia.utils.pref.PreferenceHelper
import unnamed.GalleryImage

class FullScreenGalleryFragment : Fragment() {

    private lateinit var viewPager: ViewPager2
    private lateinit var pageIndicator: TextView
    private lateinit var images: List<GalleryImage>
    private var scrollY : Int = 0
    private var startPosition = 0
    private var currentPosition = 0
    private lateinit var prefHelper: PreferenceHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is attached by onCreate, so requireContext does not throw here.
        prefHelper = PreferenceHelper(requireContext())
        // If the key is absent or holds another type, the safe cast gives null and the list falls
        // back to empty instead of throwing.
        images = arguments?.getSerializable("images") as? ArrayList<GalleryImage> ?: emptyList()
        startPosition = arguments?.getInt("position") ?: 0
        scrollY = arguments?.getInt("scrollY") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_full_screen_gallery, container, false)

        view.findViewById<ImageButton>(R.id.iv_arrow_back)?.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        viewPager = view.findViewById(R.id.viewPagerFullScreen)
        pageIndicator = view.findViewById(R.id.pageIndicator)

        viewPager.adapter = ImagePagerAdapterFullScreen(images)
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // Passing false jumps straight to the start page without animating through the pages
        // before it.
        viewPager.setCurrentItem(startPosition, false)

        // The page callback is registered only after setCurrentItem, so it does not report this
        // first page and the position and label are set by hand here.
        currentPosition = startPosition
        // Converts the 0-based index to a 1-based label, e.g. start index 2 of 5 images shows "3 /
        // 5".
        pageIndicator.text = "${startPosition + 1} / ${images.size}"

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                currentPosition = position
                pageIndicator.text = "${position + 1} / ${images.size}"

                // Saving on every swipe keeps the stored state at the last page viewed even if
                // onDestroyView never runs.
                prefHelper.setGalleryState(position, images.size)

                Log.d("FullScreenGallery", "Current fullscreen page: ${position + 1} / ${images.size}")
            }
        })

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Writes the final selected page once more as the view is torn down.
        prefHelper.setGalleryState(currentPosition, images.size)
    }
}
