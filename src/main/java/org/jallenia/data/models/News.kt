package org.jallenia.data.models

/**
 * Equality and hashing compare id, title and color together.
 */
data class News(
    public val id: Long,
    public val title: String,
    public val color: String,
)
