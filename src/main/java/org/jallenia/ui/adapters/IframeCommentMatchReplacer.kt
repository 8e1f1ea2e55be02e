/*
 * Turns each regex match into an iframe comment marker built from its first group.
 */
package org.jallenia.ui.adapters

object IframeCommentMatchReplacer : Function1<MatchResult, CharSequence> {
    override fun invoke(m: MatchResult): CharSequence =
        "<!--iframe:${m.groupValues[1]}-->"
}
