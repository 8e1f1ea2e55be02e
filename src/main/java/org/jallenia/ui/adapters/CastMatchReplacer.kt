/*
 * Replaces a regex match with a cast comment marker when its first group is a key of details.cast;
 * otherwise keeps the matched text.
 */
package org.jallenia.ui.adapters

import unnamed.DetailsNewsInfo

class CastMatchReplacer(private val details: DetailsNewsInfo) : Function1<MatchResult, CharSequence> {
    override fun invoke(m: MatchResult): CharSequence {
        val id = m.groupValues[1]
        return if (details.cast?.containsKey(id) == true)
            "<!--cast:$id-->"
        else
            m.value
    }
}
