/*
 * Groups a list of PRNewsData items with an optional UserSession and a list of ad banners.
 */
package org.jallenia.data.models

data class PRNewsDataList(
    val news: List<PRNewsData>,
    val user: UserSession?,
    val adbanner: List<AdBanner>
)
