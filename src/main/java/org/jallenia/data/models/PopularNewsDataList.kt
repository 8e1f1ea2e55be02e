/*
 * Pairs PopularNewsData items with an optional UserSession and a list of ad banners.
 */
package org.jallenia.data.models

data class PopularNewsDataList(
    val news: List<PopularNewsData>,
    val user: UserSession?,
    val adbanner: List<AdBanner>
)
