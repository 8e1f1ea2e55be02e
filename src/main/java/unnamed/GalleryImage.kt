/*
 * Describes one gallery picture; every value, including order, is a nullable string.
 */
package unnamed

import java.io.Serializable

data class GalleryImage(
    val id: String?,
    val title: String?,
    val image: String?,
    val thumb: String?,
    val order: String?
) : Serializable
