/*
 * Turns a match into an image comment marker from group 1, e.g. 7 gives <!--image:7-->.
 */
package org.jallenia.ui.adapters

import kotlin.text.MatchResult

object ImageTagReplacer : (MatchResult) -> CharSequence {
    override fun invoke(m: MatchResult): CharSequence {
        val id = m.groupValues[1]
        return "<!--image:$id-->"
    }
}
