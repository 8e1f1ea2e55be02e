/*
 * Groups detail options: only url and icon are non-null; every other field may be null.
 */
package unnamed

import java.io.Serializable

data class OptionsForDetails (
    val view: Long?,
    val url: String,
    val project: Project?,
    val image: ImageInfo?,
    val keyword: List<String>?,
    val category: Category?,
    val icon: String
) : Serializable
