package org.jallenia.data.models

/**
 * Unlike the news lists, userSession is non-null and banner items stay untyped.
 */
class MenuLeftModel(
    val news: List<News>,
    adbanner: List<Any>,
    val userSession: UserSession
) {
    val adbanner: List<Any> = adbanner
}
