package unnamed

import java.io.Serializable

/**
 * Both fields are nullable, so a partial category reference still parses.
 */
data class Category (
    val title: String?,
    val id: String?
) : Serializable
