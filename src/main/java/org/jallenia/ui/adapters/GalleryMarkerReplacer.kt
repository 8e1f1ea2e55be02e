/*
 * Swaps a match for a gallery comment marker only when group 1 is a key in the item's gallery map.
 * A null gallery or a missing key keeps the matched text unchanged.
 */
package org.jallenia.ui.adapters

import kotlin.text.MatchResult
import unnamed.DetailsNewsInfo

class GalleryMarkerReplacer(
    private val details: DetailsNewsInfo
) : (MatchResult) -> CharSequence {

    override fun invoke(m: MatchResult): CharSequence {
        val id = m.groupValues[1]
        return if (details.gallery?.containsKey(id) == true) {
            "<!--gallery:$id-->"
        } else m.value
    }

}
