/*
 * Turns HTML into styled text for TextViews. Links stay as URL spans, so LinkMovementMethod can
 * open them. Each <img> gets an empty placeholder at once; Glide loads the picture in the
 * background, puts it into the placeholder and calls onImageLoaded so the TextView redraws.
 */
package org.jallenia.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.text.Html

import androidx.core.text.HtmlCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

object HtmlMediaRenderer {

    fun fromHtml(context: Context, html: String, onImageLoaded: () -> Unit): CharSequence {
        val imageGetter = Html.ImageGetter { source ->
            // Level 0 is an empty 1x1 box; level 1 becomes the loaded picture.
            val placeholder = LevelListDrawable().apply {
                addLevel(0, 0, ColorDrawable(Color.TRANSPARENT))
                setBounds(0, 0, 1, 1)
            }
            Glide.with(context).load(source).into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // Wide pictures are scaled down to the screen width, keeping their proportions.
                    val maxWidth = context.resources.displayMetrics.widthPixels
                    val width = minOf(resource.intrinsicWidth, maxWidth).coerceAtLeast(1)
                    val height = (resource.intrinsicHeight.toLong() * width /
                        resource.intrinsicWidth.coerceAtLeast(1)).toInt().coerceAtLeast(1)
                    resource.setBounds(0, 0, width, height)
                    placeholder.addLevel(1, 1, resource)
                    placeholder.level = 1
                    placeholder.setBounds(0, 0, width, height)
                    onImageLoaded()
                }

                override fun onLoadCleared(placeholderDrawable: Drawable?) {}
            })
            placeholder
        }
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY, imageGetter, null)
    }
}
