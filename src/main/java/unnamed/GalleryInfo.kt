/*
 * Holds a gallery's id, title, text and dt strings, any of which may be null.
 */
package unnamed

import java.io.Serializable

data class GalleryInfo(
    val id: String?,
    val title: String?,
    val text: String?,
    val dt: String?,
) : Serializable
