/*
 * Maps one PRNewsData entry from JSON with a nested Options; unlike NowReadNewsData, every
 * property is declared non-null.
 */
package org.jallenia.data.models

import com.google.gson.annotations.SerializedName

data class PRNewsData(
    val id: String,
    val project: String,
    val projects: String,
    val title: String,
    @SerializedName("date_up") val dateUp: String,
    @SerializedName("photo_c") val photoC: String,
    @SerializedName("photo_cm") val photoCm: String,
    val catmain: String,
    val url: String,
    val imgurl: String,
    val options: Options
)
