/*
 * Has the same shape as MediaInfo but maps to Dimension values; Elem's media_info field uses this
 * type.
 */
package unnamed

import java.io.Serializable

data class MediaInfoCast(
    val dimension: Map<String, Dimension>?
) : Serializable
