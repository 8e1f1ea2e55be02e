/*
 * Wraps latest-news items together with an optional user session and banners.
 */
package org.jallenia.data.models

data class LastNewsDataList(
    val news: List<LastNewsData>,

    val user: UserSession?,
    val adbanner: List<AdBanner>
)
