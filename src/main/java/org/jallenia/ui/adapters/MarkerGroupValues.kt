/*
 * Maps a regex match to groupValues: the whole match first, then each group.
 */
package org.jallenia.ui.adapters

import kotlin.text.MatchResult

object MarkerGroupValues : (MatchResult) -> List<String> {
    override fun invoke(match: MatchResult): List<String> = match.groupValues
}
