/*
 * Pairs gallery details with its image list; both the list and its entries may be null.
 */
package unnamed

import java.io.Serializable

data class GalleryItem(
    val gallery: GalleryInfo?,
    val images: List<GalleryImage?>?,
) : Serializable
