/*
 * Displays a single image URL full screen with Glide and returns the caller's scroll offset
 * through the Fragment Result API when the view is destroyed. Tapping the image pops the
 * navigation back stack, but only while the fragment is attached. The back arrow goes through the
 * activity's back dispatcher instead.
 */
package org.jallenia.ui.full_sreen

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import org.jallenia.R

class FullScreenImageFragment : Fragment(R.layout.fragment_full_screen_image) {

    /**
     * Only carried through: read from the arguments and returned under the result key in
     * onDestroyView.
     */
    private var scrollY : Int = 0
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        scrollY = arguments?.getInt("scrollY") ?: 0

        // Достаём URL переданной картинки
        val imageUrl = arguments?.getString("imageUrl")
        val imageView = view.findViewById<ImageView>(R.id.fullscreenImageView)

        // A null or empty URL skips loading entirely.
        if (!imageUrl.isNullOrEmpty()) {
            Glide.with(requireContext())
                .load(imageUrl)
                .fitCenter()
                .into(imageView)
        }
        imageView.setOnClickListener {
            // Skips the navigation lookup and pop once the fragment is no longer added to its
            // host.
            if (isAdded) {
                findNavController().popBackStack()
            }
        }

        view.findViewById<ImageButton>(R.id.iv_arrow_back)?.setOnClickListener {
            // Routing through the dispatcher lets registered back callbacks run, unlike the direct
            // pop on an image tap.
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Отправляем позицию прокрутки обратно вызвавшему фрагменту
        val result = Bundle().apply {
            putInt("scrollY", scrollY)
        }

        // The result is delivered to the listener registered for this key on the parent
        // FragmentManager.
        parentFragmentManager.setFragmentResult("fullScreenPositionKey", result)
    }
}
