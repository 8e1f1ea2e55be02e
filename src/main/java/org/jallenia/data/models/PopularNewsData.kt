/*
 * Describes one popular news item as Gson reads it from JSON. Every field is nullable, so a
 * missing key leaves null, and the snake_case keys map to camelCase names.
 */
package org.jallenia.data.models

import com.google.gson.annotations.SerializedName

data class PopularNewsData(
    val id: String?,
    val project: String?,
    val projects: String?,
    val title: String?,
    @SerializedName("date_up") val dateUp: String?,
    @SerializedName("photo_c") val photoC: String?,
    @SerializedName("photo_cm") val photoCm: String?,
    val catmain: String?,
    val url: String?,
    val imgurl: String?,
    val views: String?,
    val options: Options?
)
