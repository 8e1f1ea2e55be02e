/*
 * Holds an optional width and height as a Serializable value.
 */
package unnamed

import java.io.Serializable

data class Dimension(
    val width: Int?,
    val height: Int?
) : Serializable
