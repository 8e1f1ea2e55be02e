/*
 * Left-menu payload holding news entries, untyped banners, and the session read from the user key.
 */
package org.jallenia.data.models

import com.google.gson.annotations.SerializedName

class MenuLeftModel(
    val news: List<News>,
    adbanner: List<Any>,
    @SerializedName("user")
    val userSession: UserSession
) {
    val adbanner: List<Any> = adbanner
}
