/*
 * Binds one translation record via Gson; the lang_text key fills langText, other keys match
 * property names.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Translate (
    val id: String,
    val project: String,
    val lang: String,
    @SerializedName("lang_text")
    val langText: String
) : Serializable
