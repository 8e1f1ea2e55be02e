package org.jallenia.utils.diff_utils

import org.jallenia.data.models.KyrgizNewsData

/**
 * KyrgizNewsData has no equals, so the shown fields are compared one by one.
 */
class KyrgizDiffCallback(
    oldList: List<KyrgizNewsData>,
    newList: List<KyrgizNewsData>
) : ItemDiffCallback<KyrgizNewsData>(
    oldList,
    newList,
    idOf = { it.id },
    contentOf = { listOf(it.title, it.imgurl, it.options) }
)
