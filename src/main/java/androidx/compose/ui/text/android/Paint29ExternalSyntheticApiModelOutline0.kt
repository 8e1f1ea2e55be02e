/*
 * Builds Android text, font and scroll-capture objects by forwarding every argument unchanged to
 * one platform constructor and returning the new instance. The object has no fields, so calls
 * share no state and may come in any order. All creating overloads share the name m, so the
 * parameter list alone picks which type is built. @JvmStatic exposes each as a plain static method
 * to Java callers.
 */
package androidx.compose.ui.text.android

import android.content.res.AssetManager
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.fonts.FontVariationAxis
import android.graphics.text.LineBreakConfig
import android.text.BoringLayout
import android.text.GraphemeClusterSegmentFinder
import android.text.Layout
import android.text.TextPaint
import android.text.TextUtils
import android.view.ScrollCaptureCallback
import android.view.ScrollCaptureTarget
import android.view.View

import java.io.File

object Paint29ExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun m(assetManager: AssetManager?, path: String?): Typeface.Builder {
        return Typeface.Builder(assetManager, path)
    }

    @JvmStatic
    fun m(file: File?): Typeface.Builder {
        return Typeface.Builder(file)
    }

    @JvmStatic
    fun m(tagString: String?, styleValue: Float): FontVariationAxis {
        return FontVariationAxis(tagString, styleValue)
    }

    @JvmStatic
    fun m(): LineBreakConfig.Builder {
        return LineBreakConfig.Builder()
    }

    /**
     * All eleven arguments reach BoringLayout in their declared order; the trailing
     * useFallbackLineSpacing flag selects the constructor overload that accepts it.
     */
    @JvmStatic
    fun m(
        charSequence: CharSequence?,
        textPaint: TextPaint?,
        outerWidth: Int,
        alignment: Layout.Alignment?,
        spacingMult: Float,
        spacingAdd: Float,
        metrics: BoringLayout.Metrics?,
        includePad: Boolean,
        truncateAt: TextUtils.TruncateAt?,
        ellipsizedWidth: Int,
        useFallbackLineSpacing: Boolean
    ): BoringLayout {
        return BoringLayout(
            charSequence, textPaint, outerWidth, alignment, spacingMult, spacingAdd, metrics,
            includePad, truncateAt, ellipsizedWidth, useFallbackLineSpacing
        )
    }

    @JvmStatic
    fun m(
        charSequence: CharSequence?,
        paint: TextPaint?
    ): GraphemeClusterSegmentFinder {
        return GraphemeClusterSegmentFinder(charSequence, paint)
    }

    @JvmStatic
    fun m(
        view: View?, rect: Rect?, point: Point?,
        scrollCaptureCallback: ScrollCaptureCallback?
    ): ScrollCaptureTarget {
        return ScrollCaptureTarget(view, rect, point, scrollCaptureCallback)
    }

    /**
     * Both no-op methods have empty bodies, so calling either has no effect.
     */
    @JvmStatic
    fun noOp() {}

    @JvmStatic
    fun noOpAlt() {}
}
