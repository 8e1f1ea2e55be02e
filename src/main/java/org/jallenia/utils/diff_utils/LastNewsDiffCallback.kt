package org.jallenia.utils.diff_utils

import org.jallenia.data.models.LastNewsData

/**
 * LastNewsData has no equals, so the shown fields are compared one by one.
 */
class LastNewsDiffCallback(
    oldList: List<LastNewsData>,
    newList: List<LastNewsData>
) : ItemDiffCallback<LastNewsData>(
    oldList,
    newList,
    idOf = { it.id },
    contentOf = { listOf(it.title, it.dateUp, it.photoC, it.imgurl, it.options) }
)
