/*
 * Maps a story record onto properties via Gson: SerializedName binds underscore keys like date_up
 * to camelCase names, while the rest match keys as written.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.jallenia.data.models.Options

data class Storynet (
    val id: String,
    val project: String,
    @SerializedName("photo_cm")
    val photoCm: String,
    val photo0: String,
    @SerializedName("photo_c")
    val photoC: String,
    val photo1: String,
    @SerializedName("date_up")
    val dateUp: String,
    val date: String,
    val title: String,
    val timestamp: String,
    val checkbox: String,
    val options: Options

) : Serializable
