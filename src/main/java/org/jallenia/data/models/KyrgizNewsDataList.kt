/*
 * Wraps news items together with an optional user session and banners.
 */
package org.jallenia.data.models

data class KyrgizNewsDataList(
    val news: List<KyrgizNewsData>,

    val user: UserSession?,
    val adbanner: List<AdBanner>
)
