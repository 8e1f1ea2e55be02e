/*
 * Holds a project title and id, either of which may be null.
 */
package unnamed

import java.io.Serializable

data class Project (
    val title: String?,
    val id: String?
) : Serializable
