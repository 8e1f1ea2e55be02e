/*
 * Latest-news item mapped by Gson, with every field nullable.
 */
package org.jallenia.data.models

import com.google.gson.annotations.SerializedName

/**
 * Unlike KyrgizNewsData, this maps photo_c and photo_cm to camel-case properties, and as a plain
 * class it has no value equality.
 */
class LastNewsData(
    val id: String?,
    val project: String?,
    val projects: String?,
    val title: String?,
    @SerializedName("date_up")
    val dateUp: String?,
    @SerializedName("photo_c")
    val photoC: String?,
    @SerializedName("photo_cm")
    val photoCm: String?,
    val catmain: String?,
    val url: String?,
    val imgurl: String?,
    val options: Options?
)
