/*
 * Diffs NowReadNewsData lists by id; a row counts as changed when its title, imgurl, online or
 * options differ.
 */
package org.jallenia.utils.diff_utils

import org.jallenia.data.models.NowReadNewsData

class NowreadDiffCallback(
    oldList: List<NowReadNewsData>,
    newList: List<NowReadNewsData>
) : ItemDiffCallback<NowReadNewsData>(
    oldList,
    newList,
    idOf = { it.id },
    contentOf = { listOf(it.title, it.imgurl, it.online, it.options) }
)
