/*
 * Shows one image from a URL passed in the arguments, filling the screen with Glide's fitCenter
 * scaling. It also takes a scroll offset from the arguments and sends it back through the Fragment
 * Result API when its view is torn down, so the calling screen can restore its position. Tapping
 * the image pops the navigation back stack directly, while the back arrow goes through the
 * activity's back dispatcher.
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

class FullScreenCastFragment : Fragment(R.layout.fragment_full_screen_image) {

    /**
     * Holds the caller's scroll offset unchanged: it is only read from the arguments and echoed
     * back in onDestroyView.
     */
    private var scrollY : Int = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bundle.getInt already yields 0 for a missing key; the elvis covers a null arguments
        // bundle.
        scrollY = arguments?.getInt("scrollY") ?: 0

        // Достаём URL переданной картинки
        val imageUrl = arguments?.getString("imageUrl")
        val imageView = view.findViewById<ImageView>(R.id.fullscreenImageView)

        // With a missing or empty URL no load is started, and the view keeps whatever the layout
        // gives it.
        if (!imageUrl.isNullOrEmpty()) {
            Glide.with(requireContext())
                .load(imageUrl)
                .fitCenter()
                .into(imageView)
        }
        imageView.setOnClickListener {
            findNavController().popBackStack()
        }

        view.findViewById<ImageButton>(R.id.iv_arrow_back)?.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Отправляем позицию прокрутки обратно вызвавшему фрагменту
        val result = Bundle().apply {
            putInt("scrollY", scrollY)
        }
        // Sent on every view destruction under this key, so a listener on the same FragmentManager
        // gets the offset back.
        parentFragmentManager.setFragmentResult("fullScreenPositionKey", result)
    }
}
