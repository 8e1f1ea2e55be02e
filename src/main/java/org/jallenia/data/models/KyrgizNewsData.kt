/*
 * News item mapped by Gson, with every field nullable so missing keys become null.
 */
package org.jallenia.data.models

import com.google.gson.annotations.SerializedName

/**
 * Only date_up is renamed; photo_c and photo_cm use their property names as keys.
 */
class KyrgizNewsData(
    val id: String?,
    val project: String?,
    val projects: String?,
    val title: String?,
    @SerializedName("date_up")
    val dateUp: String?,
    val photo_c: String?,
    val photo_cm: String?,
    val catmain: String?,
    val url: String?,
    val options: Options?,
    val imgurl: String?
)
