/*
 * Turns a tag into display text by prefixing "#", e.g. news gives #news.
 */
package org.jallenia.ui.adapters

object HashtagFormatter : (String) -> CharSequence {
    override fun invoke(tag: String): CharSequence = "#$tag"
}
