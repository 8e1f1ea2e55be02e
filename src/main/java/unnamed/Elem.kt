/*
 * Carries one content record read from JSON with Gson; every field is a nullable string except the
 * nested media information.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The annotated names map the snake_case keys image_id, date_up and media_info. MediaInfoCast is
 * also Serializable, so a whole record can be serialized.
 */
data class Elem(
    val order: String?,
    val id: String?,
    val type: String?,
    @SerializedName("image_id")
    val imageId: String?,
    val code: String?,
    val path: String?,
    val title: String?,
    val text: String?,
    val author: String?,
    val tag: String?,
    val date: String?,
    @SerializedName("date_up")
    val dateUp: String?,
    val status: String?,
    val watermark: String?,
    val checkbox: String?,
    @SerializedName("media_info")
    val mediaInfo: MediaInfoCast?,
    val file: String?,
    val imgpath: String?,
    val imgpart: String?
) : Serializable
