/*
 * Wraps one private SharedPreferences file, jallenia_prefs, with typed accessors for settings,
 * text sizes, gallery state, user and session ids, a token, and JSON caches of news lists. Every
 * write goes through edit() and apply(), so a new value is visible in memory at once and is
 * written to disk in the background. Each getter supplies its own default when a key is absent.
 * The news caches are serialized with Gson and capped at 20 items. Any number of instances can
 * coexist because they all open the same named file.
 */
package org.jallenia.utils.pref

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.jallenia.data.models.KyrgizNewsData
import org.jallenia.data.models.LastNewsData
import org.jallenia.data.models.NowReadNewsData
import org.jallenia.data.models.PRNewsData
import org.jallenia.data.models.PopularNewsData
import org.jallenia.data.models.Token

class PreferenceHelper(context: Context) {

    /**
     * All instances share this file, so a value written through one PreferenceHelper is read by
     * any other, including the ones ThemeUtils creates on each call.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("jallenia_prefs", Context.MODE_PRIVATE)

    private val gson = Gson()

    fun setNotificationsEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("notifications_enabled", enabled).apply()
    }

    fun isNotificationsEnabled(): Boolean {
        // Notifications, update-on-open, cache and urgent notifications all default to true until
        // set, while dark theme defaults to false.
        return prefs.getBoolean("notifications_enabled", true)
    }

    /**
     * The generic putBoolean/getBoolean and saveInt/getInt accessors let callers use their own
     * keys in this same file, so those keys must not collide with the fixed names used below.
     */
    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return prefs.getBoolean(key, defaultValue)

    }

    /**
     * Position and size go in one edit so they are applied together. Both read back as 0 when
     * unset or after clearGalleryState.
     */
    fun setGalleryState(position: Int, size: Int) {
        prefs.edit()
            .putInt("gallery_position", position)
            .putInt("gallery_size", size)
            .apply()
    }

    fun saveInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun getInt(key: String, defaultValue: Int = 0): Int {
        return prefs.getInt(key, defaultValue)
    }

    fun getGalleryPosition(): Int = prefs.getInt("gallery_position", 0)

    fun getGallerySize(): Int = prefs.getInt("gallery_size", 0)

    fun clearGalleryState() {
        prefs.edit().remove("gallery_position").remove("gallery_size").apply()
    }

    fun setDefaultTab(tab: String) {
        prefs.edit().putString("default_tab", tab).apply()
    }

    fun getDefaultTab(): String? {
        return prefs.getString("default_tab", null)
    }

    fun setDefaultSound(sound: String) {
        prefs.edit().putString("default_sound", sound).apply()
    }

    fun getDefaultSound(): String? {
        return prefs.getString("default_sound", null)
    }

    fun setDarkThemeEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("dark_theme", enabled).apply()
    }

    fun isDarkThemeEnabled(): Boolean {
        return prefs.getBoolean("dark_theme", false)
    }

    fun setUpdateOnOpenEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("update_on_open", enabled).apply()
    }

    fun isUpdateOnOpenEnabled(): Boolean {
        return prefs.getBoolean("update_on_open", true)
    }

    fun setCacheEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("cache_enabled", enabled).apply()
    }

    val isCacheEnabled: Boolean
        get() = prefs.getBoolean("cache_enabled", true)

    fun setUrgentNotificationsEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("urgent_notifications", enabled).apply()
    }

    fun areUrgentNotificationsEnabled(): Boolean {
        return prefs.getBoolean("urgent_notifications", true)
    }

    fun setTextSize(size: Float) {
        prefs.edit().putFloat("text_size", size).apply()
    }

    /**
     * Defaults when nothing has been saved are a base of 16f, a title of 22f and a low size of
     * 14f. The text size sheet treats 16f as its second step.
     */
    val textSize: Float
        get() = prefs.getFloat("text_size", 16f)

    fun setTitleTextSize(size: Float) {
        prefs.edit().putFloat("text_size_title", size).apply()
    }

    val titleTextSize: Float
        get() = prefs.getFloat("text_size_title", 22f)

    fun setLowTextSize(size: Float) {
        prefs.edit().putFloat("text_size_low", size).apply()
    }

    val lowTextSize: Float
        get() = prefs.getFloat("text_size_low", 14f)

    fun setTextSizeLabel(label: String) {
        prefs.edit().putString("text_size_label", label).apply()
    }

    /**
     * The fallback label is returned only when no label has ever been saved.
     */
    fun getTextSizeLabel(): String? {
        return prefs.getString("text_size_label", "Средний")
    }

    /**
     * Lists longer than 20 are cut to their first 20 items. Shorter lists, including empty ones,
     * are saved unchanged as a JSON array that replaces the previous cached value.
     */
    fun saveLastNewsCache(newsList: List<LastNewsData>, key: String = "last_news_cache") {
        // Ограничим до 20 новостей
        val limitedList = if (newsList.size > 20) newsList.take(20) else newsList
        val json = gson.toJson(limitedList)
        prefs.edit()
            .putString(key, json)
            .apply()
    }

    fun getLastNewsCache(key: String = "last_news_cache"): List<LastNewsData> {
        val json = prefs.getString(key, null)
        return if (json != null) {
            val type = object : TypeToken<List<LastNewsData>>() {}.type
            // Gson rebuilds the list from the TypeToken's generic type. A missing key skips
            // parsing and returns emptyList(), while a stored empty array comes back as an empty
            // list.
            gson.fromJson(json, type)
        } else emptyList()
    }

    fun savePopularNewsCache(news: List<PopularNewsData>) {
        val limitedList = if (news.size > 20) news.take(20) else news
        // A new Gson is built on each call here, with the same default configuration as the shared
        // gson field.
        val json = Gson().toJson(limitedList)
        prefs.edit().putString("popular_news_cache", json).apply()
    }


    fun getPopularNewsCache(): List<PopularNewsData> {
        val json = prefs.getString("popular_news_cache", null)
        return if (json != null) {
            val type = object : TypeToken<List<PopularNewsData>>() {}.type
            Gson().fromJson(json, type)
        } else {
            emptyList()
        }
    }

    fun saveKyrgizNewsCache(news: List<KyrgizNewsData>) {
        val limitedList = if (news.size > 20) news.take(20) else news
        val json = Gson().toJson(limitedList)
        prefs.edit().putString("kyrgiz_news_cache", json).apply()
    }


    fun getKyrgizNewsCache(): List<KyrgizNewsData> {
        val json = prefs.getString("kyrgiz_news_cache", null)
        return if (json != null) {
            val type = object : TypeToken<List<KyrgizNewsData>>() {}.type
            Gson().fromJson(json, type)
        } else {
            emptyList()
        }
    }

    fun savePRNewsCache(news: List<PRNewsData>) {
        val limitedList = if (news.size > 20) news.take(20) else news
        val json = gson.toJson(limitedList)
        prefs.edit()
            .putString("pr_news_cache", json)
            .apply()
    }

    fun getPRNewsCache(): List<PRNewsData> {
        val json = prefs.getString("pr_news_cache", null)
        return if (json != null) {
            val type = object : TypeToken<List<PRNewsData>>() {}.type
            gson.fromJson(json, type)
        } else emptyList()
    }

    fun saveNowReadNewsCache(news: List<NowReadNewsData>) {
        val limitedList = if (news.size > 20) news.take(20) else news
        val json = gson.toJson(limitedList)
        prefs.edit().putString("now_read_news_cache", json).apply()
    }

    fun getNowReadNewsCache(): List<NowReadNewsData> {
        val json = prefs.getString("now_read_news_cache", null)
        return if (json != null) {
            val type = object : TypeToken<List<NowReadNewsData>>() {}.type
            gson.fromJson(json, type)
        } else emptyList()
    }

    // Сохраняем user_id в SharedPreferences
    fun saveUserId(userId: String) {
        prefs.edit().putString("user_id", userId).apply()
    }

    // Получаем user_id
    fun getUserId(): String? {
        return prefs.getString("user_id", null)
    }

    // Удаляем user_id
    fun clearUserData() {
        // Only user_id is removed; the session id and the token keys stay in place.
        val editor = prefs.edit()
        editor.remove("user_id")
        editor.apply()
    }

    fun saveSessionId(sessionId: String) {
        prefs.edit().putString(KEY_SESSION_ID, sessionId).apply()
        Log.d("SessionLogger", "💾 saveSessionId() called")
    }

    fun getSessionId(): String? {
        return prefs.getString(KEY_SESSION_ID, null)
    }

    /**
     * The token is split across two keys in one edit: aoLi is stored as a string and aoLiDatetime
     * as a long.
     */
    fun saveToken(token: Token) {
        val editor = prefs.edit()
        editor.putString(KEY_TOKEN_AO_LI, token.aoLi)
        editor.putLong(KEY_TOKEN_AO_LI_DATETIME, token.aoLiDatetime)
        editor.apply()  // сохраняем асинхронно
    }

    fun getToken(): Token? {
        val aoLi = prefs.getString(KEY_TOKEN_AO_LI, null)
        val datetime = prefs.getLong(KEY_TOKEN_AO_LI_DATETIME, 0L)
        // A Token is rebuilt only when both parts are present. A stored datetime of 0 counts as
        // absent, so in that case getToken returns null.
        return if (aoLi != null && datetime != 0L) {
            Token(aoLiDatetime = datetime, aoLi = aoLi)
        } else null
    }

    companion object {
        private const val KEY_SESSION_ID = "session_id"
        private const val KEY_TOKEN_AO_LI = "token_ao_li"
        private const val KEY_TOKEN_AO_LI_DATETIME = "token_ao_li_datetime"
    }

}
