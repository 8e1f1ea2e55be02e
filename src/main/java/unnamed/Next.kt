package unnamed

import java.io.Serializable

/**
 * Both fields are non-null; Prevnext requires a Next value.
 */
data class Next (
    val title: String,
    val url: String
) : Serializable
