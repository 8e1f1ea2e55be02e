/*
 * Diffs PRNewsData lists by id; a row counts as changed when its title, imgurl or options differ.
 */
package org.jallenia.utils.diff_utils

import org.jallenia.data.models.PRNewsData

class PrDiffCallback(
    oldList: List<PRNewsData>,
    newList: List<PRNewsData>
) : ItemDiffCallback<PRNewsData>(
    oldList,
    newList,
    idOf = { it.id },
    contentOf = { listOf(it.title, it.imgurl, it.options) }
)
