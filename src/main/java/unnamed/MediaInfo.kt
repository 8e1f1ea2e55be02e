/*
 * Maps string keys to ImageSize entries; the whole map may be null.
 */
package unnamed

import java.io.Serializable

data class MediaInfo(
    val dimension: Map<String, ImageSize>?
) : Serializable
