/*
 * Stand-in for PhotoView (com.github.chrisbanes:PhotoView), whose library the package registry does
 * not serve. The app's Kotlin code builds it in code or inflates it from a layout and then uses it
 * only as an ImageView (adjustViewBounds, scaleType, Glide's into, click listener), so this is a plain
 * AppCompatImageView without zooming.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
