/*
 * Replaces a match with an image comment built from group 1, e.g. <!--image:3-->.
 */
package org.jallenia.ui.adapters

import kotlin.text.MatchResult

object ImageMarkerReplacer : (MatchResult) -> CharSequence {
    override fun invoke(m: MatchResult): CharSequence {
        val id = m.groupValues[1]
        return "<!--image:$id-->"
    }
}
