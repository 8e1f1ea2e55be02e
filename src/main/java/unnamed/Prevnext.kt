/*
 * Holds a required next and prev link pair; neither may be null.
 */
package unnamed

import java.io.Serializable

data class Prevnext (
    val next: Next,
    val prev: Prev
) : Serializable
