/*
 * Pairs a title with a url, both required and never null.
 */
package unnamed

import java.io.Serializable

data class Prev (
    val title: String,
    val url: String
) : Serializable
