/*
 * Shared DiffUtil.Callback for the feed adapters. The adapters clear their live list before
 * dispatching the result, so both lists are copied here.
 */
package org.jallenia.utils.diff_utils

import androidx.recyclerview.widget.DiffUtil

/**
 * Rows are the same item when idOf matches, and unchanged when contentOf (the shown fields) is
 * equal.
 */
open class ItemDiffCallback<T>(
    oldList: List<T>,
    newList: List<T>,
    private val idOf: (T) -> Any?,
    private val contentOf: (T) -> Any?
) : DiffUtil.Callback() {

    private val oldItems = oldList.toList()
    private val newItems = newList.toList()

    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        idOf(oldItems[oldItemPosition]) == idOf(newItems[newItemPosition])

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        contentOf(oldItems[oldItemPosition]) == contentOf(newItems[newItemPosition])
}
