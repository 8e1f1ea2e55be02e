/*
 * Groups an image's path with its title, text and author; only imgpath may be null.
 */
package unnamed

import java.io.Serializable

data class ImageInfo(
    val imgpath: String?,
    val title: String,
    val text: String,
    val author: String
) : Serializable
