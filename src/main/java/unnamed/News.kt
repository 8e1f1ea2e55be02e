/*
 * Holds one news item; every field is nullable, so any may be missing.
 */
package unnamed

import java.io.Serializable

data class News (
    val id: String?,
    val title: String?,
    val text: String?,
    val date: String?,
    val dateUp: String?,
    val langlat: String?
) : Serializable
