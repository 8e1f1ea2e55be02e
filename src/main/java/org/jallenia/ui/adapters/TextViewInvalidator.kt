/*
 * Callback that makes the wrapped TextView redraw by invalidating it.
 */
package org.jallenia.ui.adapters

import android.widget.TextView

class TextViewInvalidator(
    private val textView: TextView
) : () -> Unit {
    override fun invoke() = textView.invalidate()
}
