/*
 * Diffs PopularNewsData lists by id; a row counts as changed when its title, imgurl, views or
 * options differ.
 */
package org.jallenia.utils.diff_utils

import org.jallenia.data.models.PopularNewsData

class PopularNewsDiffCallback(
    oldList: List<PopularNewsData>,
    newList: List<PopularNewsData>
) : ItemDiffCallback<PopularNewsData>(
    oldList,
    newList,
    idOf = { it.id },
    contentOf = { listOf(it.title, it.imgurl, it.views, it.options) }
)
