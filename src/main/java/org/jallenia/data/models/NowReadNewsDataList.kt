/*
 * Wraps a whole response: audience counts, the news list, an optional UserSession and ad banners.
 */
package org.jallenia.data.models

import com.google.gson.annotations.SerializedName

data class NowReadNewsDataList(
    @SerializedName("people_sum") val peopleSum: Long,
    @SerializedName("people_online") val peopleOnline: Int,
    val news: List<NowReadNewsData>,
    val user: UserSession?,
    val adbanner: List<AdBanner>
)
