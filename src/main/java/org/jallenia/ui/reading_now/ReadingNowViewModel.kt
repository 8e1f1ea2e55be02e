/*
 * Keeps the state of a news screen. It requests one page of news from the remote API, then merges
 * or replaces the shown list. It exposes the list, ad banners, online count, session id, errors
 * and loading flags as LiveData. The preference helper is shared state: it supplies the session
 * id, token and cache flag for each request, and it stores the token, session id and list from
 * each good response. On construction a cached list is shown first and a refresh starts; on any
 * failure the cache is shown again and an error is posted.
 */
package org.jallenia.ui.reading_now

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.jallenia.data.models.AdBanner
import org.jallenia.data.models.NowReadNewsData
import org.jallenia.data.remote.retrofit.RetrofitInstance
import org.jallenia.utils.DeviceInfoUtil
import org.jallenia.utils.pref.PreferenceHelper
import org.json.JSONObject

class ReadingNowViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Single source of the cache switch, stored session id, token and cached news; read when
     * building each request and written after each good response.
     */
    private val prefHelper = PreferenceHelper(application)

    private val _adBanner = MutableLiveData<List<AdBanner>>()
    private val _newsList = MutableLiveData<List<NowReadNewsData>>()
    /**
     * Cleared to null when a request starts, so an old message does not linger during a new load.
     */
    private val _error = MutableLiveData<String?>()
    /**
     * Has no initial value; the guard in fetchNowReadNews treats null as not loading.
     */
    private val _isLoading = MutableLiveData<Boolean>()
    private val _isRefreshing = MutableLiveData<Boolean>(false)
    /**
     * Count of items whose id was not in the list shown before a reset; posted only when that
     * count is above zero.
     */
    private val _newNewsArrived = MutableLiveData<Int>()
    private val _userSessionId = MutableLiveData<String?>()
    private val _peopleOnline = MutableLiveData<Int>()

    val adBanner: LiveData<List<AdBanner>> = _adBanner
    val newsList: LiveData<List<NowReadNewsData>> = _newsList
    val error: LiveData<String?> = _error
    val isLoading: LiveData<Boolean> = _isLoading
    val isRefreshing: LiveData<Boolean> = _isRefreshing
    val newNewsArrived: LiveData<Int> = _newNewsArrived
    val userSessionId: LiveData<String?> = _userSessionId
    val peopleOnline: LiveData<Int> = _peopleOnline

    /**
     * Readable from outside, writable only here; init sets it to 1.
     */
    var currentPage = 1
        private set

    init {
        currentPage = 1
        if (prefHelper.isCacheEnabled) {
            val cachedNews = prefHelper.getNowReadNewsCache()
            // Set directly rather than posted, so the cached list is in place before the refresh
            // below starts and its ids count as already known.
            if (cachedNews.isNotEmpty()) _newsList.value = cachedNews
        }
        fetchNowReadNews(reset = true)
    }

    fun fetchNowReadNews(reset: Boolean = false) {
        // The guard reads the current value, so _isLoading is set to true at once below (calls come
        // on the main thread); a posted true would let a second call pass before it is applied.
        val currentlyLoading = _isLoading.value ?: false

        if (currentlyLoading) {
            return
        }

        // Only a reset raises the refreshing flag; both flags are lowered together in the finally
        // block.
        if (reset) _isRefreshing.postValue(true)

        _isLoading.value = true
        _error.postValue(null)

        val requestJson = buildJson(prefHelper.getSessionId())
        // The user part carries session and token credentials, so it is left out of the log
        Log.d("ReadingNowViewModel", "📤 Request JSON: ${JSONObject(requestJson).apply { remove("user") }}")

        val requestBody = requestJson.toRequestBody("application/json".toMediaTypeOrNull())

        viewModelScope.launch {
            try {
                val response = RetrofitInstance.api.getNowReadNews(requestBody)
                if (response.isSuccessful) {
                    response.body()?.let { data ->
                        val newNews = data.news

                        val currentList = _newsList.value ?: emptyList()
                        val currentIds = currentList.mapNotNull { it.id }.toSet()

                        // Items with a null id never count as new. Example: shown ids {1,2,3} and
                        // response ids {2,3,4,5} give uniqueNews holding 4 and 5.
                        val uniqueNews = newNews.filter { it.id != null && it.id !in currentIds }

                        // A reset replaces the list with the response as sent, null-id items
                        // included, giving [2,3,4,5] in the example; otherwise only unseen items
                        // are appended, giving [1,2,3,4,5].
                        val shownNews = if (reset) newNews else currentList + uniqueNews
                        if (reset) {
                            _newsList.postValue(shownNews)
                            if (uniqueNews.isNotEmpty()) {
                                // In the example this posts 2.
                                _newNewsArrived.postValue(uniqueNews.size)
                            }
                        } else {
                            _newsList.postValue(shownNews)
                        }

                        _adBanner.postValue(data.adbanner)
                        _peopleOnline.postValue(data.peopleOnline)

                        val newUserToken = data.user?.token
                        if (newUserToken != null) {
                            val savedToken = prefHelper.getToken()
                            // Writes the token only when none is stored or either field changed,
                            // so an unchanged token causes no write.
                            if (savedToken == null ||
                                savedToken.aoLi != newUserToken.aoLi ||
                                savedToken.aoLiDatetime != newUserToken.aoLiDatetime
                            ) {
                                prefHelper.saveToken(newUserToken)
                                Log.d("TokenLogger", "🔑 Token updated in nowread")
                            }
                        }

                        data.user?.sessionId?.let { session ->
                            prefHelper.saveSessionId(session)
                            _userSessionId.postValue(session)
                        }

                        // ✅ Сохраняем кэш
                        if (prefHelper.isCacheEnabled) {
                            // The cache gets the same list that was just posted, so a later
                            // failure restores what was last shown.
                            prefHelper.saveNowReadNewsCache(shownNews)
                        }
                    } ?: run {
                        Log.e("SessionLogger", "❗ Empty response body")
                        // The cached list is posted before the error, so the screen keeps content
                        // when the body is missing.
                        loadFromCacheIfAvailable()
                        _error.postValue("Empty response")
                    }
                } else {
                    Log.e("SessionLogger", "❌ Response error: ${response.code()}")
                    loadFromCacheIfAvailable()
                    _error.postValue("Error code: ${response.code()}")
                }
            } catch (e: Exception) {
                Log.e("SessionLogger", "❌ Exception: ${e.message}", e)
                loadFromCacheIfAvailable()
                _error.postValue(e.message ?: "Unknown error")
            } finally {
                // Posted rather than set, so the loading guard lifts only once the main thread
                // applies it; this runs on success, error and exception alike.
                _isLoading.postValue(false)
                _isRefreshing.postValue(false)
            }
        }
    }

    private fun buildJson(inputSessionId: String?): String {
        val context = getApplication<Application>().applicationContext
        val token = prefHelper.getToken()

        return JSONObject().apply {
            put("pageName", "nowread")
            // Asks for 20 items and always page 1, whatever currentPage holds.
            put("inpage", 20)
            put("page", 1)

            // The user object is sent only when there is a non-empty session id or a stored token;
            // either part inside it may still be missing.
            if (!inputSessionId.isNullOrEmpty() || token != null) {
                val user = JSONObject().apply {
                    if (!inputSessionId.isNullOrEmpty()) put("session_id", inputSessionId)

                    if (token != null) {
                        put("token", JSONObject().apply {
                            put("ao_li", token.aoLi)
                            put("ao_li_datetime", token.aoLiDatetime)
                        })
                    }
                }
                put("user", user)
            }

            val deviceInfoJson = try {
                DeviceInfoUtil.getDeviceJson(context)
            } catch (e: Exception) {
                // A failure reading device info still sends the request, with an empty device
                // object.
                JSONObject()
            }
            put("device", deviceInfoJson)
        }.toString()
    }

    private fun loadFromCacheIfAvailable() {
        // Does nothing when caching is off or the cache is empty, leaving the current list as it
        // is.
        if (prefHelper.isCacheEnabled) {
            val cachedNews = prefHelper.getNowReadNewsCache()
            if (cachedNews.isNotEmpty()) {
                _newsList.postValue(cachedNews)
            }
        }
    }
}
