/*
 * Keeps the light or dark choice in PreferenceHelper's dark_theme flag and maps it onto AppCompat
 * night mode and the activity theme. applySavedTheme reads the flag, toggleTheme flips and stores
 * it, and isDarkModeEnabled only reads it. Each call builds its own PreferenceHelper over the same
 * preferences file.
 */
package org.jallenia.utils

import android.content.Context
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import org.jallenia.R
import org.jallenia.utils.pref.PreferenceHelper

object ThemeUtils {

    fun applySavedTheme(activity: AppCompatActivity) {
        val prefs = PreferenceHelper(activity)
        val isDarkTheme = prefs.isDarkThemeEnabled()

        AppCompatDelegate.setDefaultNightMode(
            if (isDarkTheme)
                AppCompatDelegate.MODE_NIGHT_YES
            else
                AppCompatDelegate.MODE_NIGHT_NO
        )

        // setTheme only affects views inflated afterwards, so this must run before the activity
        // sets its content view.
        activity.setTheme(
            if (isDarkTheme)
                R.style.AppTheme_Dark
            else
                R.style.AppTheme_Light
        )

        Log.d("ThemeDebug", "Applied theme: ${if (isDarkTheme) "Dark" else "Light"}")
    }


    fun toggleTheme(context: Context) {
        val prefs = PreferenceHelper(context)
        val isCurrentlyDark = prefs.isDarkThemeEnabled()
        prefs.setDarkThemeEnabled(!isCurrentlyDark)

        AppCompatDelegate.setDefaultNightMode(
            if (!isCurrentlyDark)
                AppCompatDelegate.MODE_NIGHT_YES
            else
                AppCompatDelegate.MODE_NIGHT_NO
        )

        // Only an activity is recreated here. For any other Context, the stored flag and the night
        // mode change, but the visible screen is not rebuilt by this call.
        if (context is AppCompatActivity) {
            context.recreate()
        }
    }

    fun isDarkModeEnabled(context: Context): Boolean {
        val prefs = PreferenceHelper(context)
        return prefs.isDarkThemeEnabled()
    }
}
