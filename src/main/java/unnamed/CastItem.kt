package unnamed

import java.io.Serializable

/**
 * One cast block of an article; elements is declared non-null, so callers read it directly.
 */
data class CastItem(
    val elements: List<Elem>
) : Serializable
