/*
 * Menu entry made of a numeric id, a title and a color string.
 */
package org.jallenia.data.models

data class News(
    val id: Long,
    val title: String,
    val color: String,
)
