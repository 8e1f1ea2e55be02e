/*
 * Rate-limits the full-screen banner: it may show again only 6 hours after the last showing. The
 * time of that showing is kept in the jallenia_prefs file that PreferenceHelper uses.
 */
package org.jallenia.utils

import android.content.Context
import android.content.SharedPreferences

object AdTimerUtil {

    private const val INTERVAL_MS = 6 * 60 * 60 * 1000L
    private const val KEY_LAST_SHOWN = "fullscreen_ad_last_shown"

    /**
     * True when no showing was stored yet or at least 6 hours have passed since it.
     */
    fun shouldShow(context: Context): Boolean {
        val lastShown = prefs(context).getLong(KEY_LAST_SHOWN, 0L)
        return System.currentTimeMillis() - lastShown >= INTERVAL_MS
    }

    fun markShownNow(context: Context) {
        prefs(context).edit().putLong(KEY_LAST_SHOWN, System.currentTimeMillis()).apply()
    }

    // PreferenceHelper has no Long accessor, so the same file is opened directly.
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("jallenia_prefs", Context.MODE_PRIVATE)
}
