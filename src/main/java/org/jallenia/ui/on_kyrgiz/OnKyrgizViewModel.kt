/*
 * Holds the state of a paged news list: it fetches items from getKyrgizNews, keeps them in
 * LiveData, and mirrors them into a preference cache when caching is on. On construction it first
 * shows any cached list, then starts a reset load. Later calls either reset (fetch page 1 and put
 * unseen items on top) or page (fetch currentPage and append). Both loading methods send the
 * stored session id, token and device data in the same JSON body, and store any session id or
 * changed token the server returns. checkForNewKyrgizNews only reports how many new items page 1
 * holds and leaves the list untouched.
 */
package org.jallenia.ui.on_kyrgiz

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.jallenia.data.models.AdBanner
import org.jallenia.data.models.KyrgizNewsData
import org.jallenia.data.remote.retrofit.RetrofitInstance
import org.jallenia.utils.DeviceInfoUtil
import org.jallenia.utils.pref.PreferenceHelper
import org.json.JSONObject

class OnKyrgizViewModel(application: Application) : AndroidViewModel(application) {

    private val _kyrgizNewsList = MutableLiveData<List<KyrgizNewsData>>()
    val kyrgizNewsList: LiveData<List<KyrgizNewsData>> get() = _kyrgizNewsList

    private val _userSessionId = MutableLiveData<String?>()
    val userSessionId: LiveData<String?> get() = _userSessionId

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> get() = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> get() = _error

    private val _adBanner = MutableLiveData<List<AdBanner>?>()
    val adBanner: LiveData<List<AdBanner>?> get() = _adBanner

    private val prefHelper = PreferenceHelper(application)

    private val _isRefreshing = MutableLiveData(false)
    val isRefreshing: LiveData<Boolean> get() = _isRefreshing
    private val _isPagingLoading = MutableLiveData(false)
    val isPagingLoading: LiveData<Boolean> get() = _isPagingLoading

    /**
     * Next page to request when paging. It stays 1 until a page with items has been merged, and
     * the checks on currentPage == 1 below rely on that.
     */
    var currentPage = 1
        private set
    private val pageSize = 20
    /**
     * Guards against overlapping loads: it is set before the request starts and cleared in
     * finally, so a call made while one is in flight returns at once. checkForNewKyrgizNews
     * neither checks nor sets it.
     */
    private var isLoadingFlag = false
    /**
     * Set when a response has an empty news list; it blocks further paging calls until a reset
     * clears it.
     */
    private var isLastPage = false

    /**
     * Count of unread items for the UI; checkForNewKyrgizNews and reset loads post it, and
     * clearNewNewsCount posts 0.
     */
    private val _newNewsArrived = MutableLiveData<Int>()
    val newNewsArrived: LiveData<Int> get() = _newNewsArrived

    fun clearNewNewsCount() {
        _newNewsArrived.postValue(0)
    }

    /**
     * Fetches page 1 only to count new items; it neither changes the list nor touches the loading
     * flags, and any failure is only printed.
     */
    fun checkForNewKyrgizNews() {
        viewModelScope.launch {
            val context = getApplication<Application>().applicationContext
            val sessionId = prefHelper.getSessionId()
            val token = prefHelper.getToken()
            val requestBodyParams = JSONObject().apply {
                put("pageName", "KyrgizNews")
                put("inpage", pageSize)
                put("page", 1)
                val userObject = JSONObject().apply {
                    if (!sessionId.isNullOrEmpty()) {
                        put("session_id", sessionId)
                    }
                    if (token != null) {
                        val tokenJson = JSONObject().apply {
                            put("ao_li", token.aoLi)
                            put("ao_li_datetime", token.aoLiDatetime)
                        }
                        put("token", tokenJson)
                    }
                }
                put("user", userObject)
                try {
                    val deviceJson = DeviceInfoUtil.getDeviceJson(context)
                    put("device", deviceJson)
                } catch (e: Exception) {
                    // If device data cannot be built, the request still goes out with an empty
                    // device object.
                    put("device", JSONObject())
                }
            }.toString()
            val jsonRequestBody =
                requestBodyParams.toRequestBody("application/json".toMediaType())
            try {
                val response = RetrofitInstance.api.getKyrgizNews(jsonRequestBody)
                val responseBody = response.body()
                val newList = responseBody?.news ?: emptyList()
                // Save updated token in preferences if present
                responseBody?.user?.token?.let { newToken ->
                    val currentToken = prefHelper.getToken()
                    // The token is rewritten only when either field differs from the stored one,
                    // so an unchanged token causes no write.
                    if (currentToken == null ||
                        currentToken.aoLi != newToken.aoLi ||
                        currentToken.aoLiDatetime != newToken.aoLiDatetime
                    ) {
                        prefHelper.saveToken(newToken)
                        Log.d(
                            "TokenLogger",
                            "Updated token in checkForNewKyrgizNews: aoLiDatetime=${newToken.aoLiDatetime}"
                        )
                    }
                }
                // Save updated sessionId in preferences if present
                responseBody?.user?.sessionId?.let {
                    prefHelper.saveSessionId(it)
                    _userSessionId.postValue(it)
                }
                val oldList = _kyrgizNewsList.value ?: emptyList()
                val oldTopId = oldList.firstOrNull()?.id
                val newTopId = newList.firstOrNull()?.id
                // Nothing is posted when page 1 is empty or its top item is the one already shown.
                if (newTopId != null && newTopId != oldTopId) {
                    // Найти позицию последней старой новости в новом списке
                    val lastOldIndex = newList.indexOfFirst { it.id == oldTopId }
                    // Example: a shown top id of 7 and new ids 9, 8, 7 give index 2, so 2 unread;
                    // if id 7 is not on the page (index -1), the whole page, up to 20 items,
                    // counts as unread.
                    val unreadCount = if (lastOldIndex > 0) lastOldIndex else newList.size
                    _newNewsArrived.postValue(unreadCount)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The cached list is put in place before the first reset load, so that load merges against
     * cached items and counts only items not in the cache.
     */
    init {
        if (prefHelper.isCacheEnabled) {
            val cachedList = prefHelper.getKyrgizNewsCache()
            if (cachedList.isNotEmpty()) {
                _kyrgizNewsList.value = cachedList
            }
        }
        loadKyrgizNews(reset = true)
    }

    fun loadKyrgizNews(reset: Boolean = false) {
        // Paging stops at the last page, but a reset still runs and clears isLastPage.
        if (isLoadingFlag || (isLastPage && !reset)) return
        // A reset asks for page 1 but moves currentPage only when that page arrives, so after a
        // failed refresh paging goes on after the pages still shown.
        val page = if (reset) 1 else currentPage
        if (reset) {
            isLastPage = false
            _isRefreshing.postValue(true)
        } else {
            _isPagingLoading.postValue(true)
        }
        // State is set synchronously, before the coroutine starts, so a second call made right
        // after returns early.
        isLoadingFlag = true
        _isLoading.postValue(true)
        val context = getApplication<Application>().applicationContext
        val sessionId = prefHelper.getSessionId()
        val token = prefHelper.getToken()
        val requestBodyParams = JSONObject().apply {
            put("pageName", "KyrgizNews")
            put("inpage", pageSize)
            put("page", page)
            val userObject = JSONObject().apply {
                if (!sessionId.isNullOrEmpty()) {
                    put("session_id", sessionId)
                }
                if (token != null) {
                    val tokenJson = JSONObject().apply {
                        put("ao_li", token.aoLi)
                        put("ao_li_datetime", token.aoLiDatetime)
                    }
                    put("token", tokenJson)
                }
            }
            put("user", userObject)
            try {
                val deviceJson = DeviceInfoUtil.getDeviceJson(context)
                put("device", deviceJson)
            } catch (e: Exception) {
                put("device", JSONObject())
            }
        }
        // The user part carries session and token credentials, so it is left out of the log
        Log.d("ViewModel", "Request JSON: ${JSONObject(requestBodyParams.toString()).apply { remove("user") }}")
        val jsonRequestBody = requestBodyParams.toString().toRequestBody("application/json".toMediaType())
        // viewModelScope runs on the main dispatcher, which is why the list can be set through
        // value directly below.
        viewModelScope.launch {
            var sessionSaved = false
            try {
                val response = RetrofitInstance.api.getKyrgizNews(jsonRequestBody)
                val responseBody = response.body()
                if (responseBody != null) {
                    val newList = responseBody.news
                    // An empty page marks the end and leaves the list and currentPage unchanged;
                    // after a reset this sets isLastPage again.
                    if (newList.isEmpty()) {
                        isLastPage = true
                    } else if (reset) {
                        val oldList = _kyrgizNewsList.value ?: emptyList()
                        val oldIds = oldList.mapNotNull { it.id }.toSet()
                        // Example: shown ids 5, 4, 3 and fetched ids 7, 6, 5 give unseen 7, 6, a
                        // posted count of 2 and a list of 7, 6, 5, 4, 3; fetched items with a null
                        // id are dropped.
                        val unseenNews = newList.filter { it.id != null && !oldIds.contains(it.id) }
                        if (unseenNews.isNotEmpty()) {
                            _newNewsArrived.postValue(unseenNews.size)
                        }
                        val updatedList = unseenNews + oldList
                        _kyrgizNewsList.value = updatedList
                        // After a reset the first page is merged in, so the next paging call asks
                        // for page 2 regardless of how many old items are kept; paging then adds
                        // only items not already in the list.
                        currentPage = 2
                        if (prefHelper.isCacheEnabled) {
                            prefHelper.saveKyrgizNewsCache(updatedList)
                        }
                    } else {
                        val currentList = _kyrgizNewsList.value ?: emptyList()
                        val currentIds = currentList.mapNotNull { it.id }.toSet()
                        // Only ids not already shown are appended; items with a null id never
                        // match currentIds, so they are always appended. Example: fetching page 2
                        // appends its new items and currentPage becomes 3.
                        val updatedList = currentList + newList.filter { it.id !in currentIds }
                        _kyrgizNewsList.value = updatedList
                        currentPage++
                        if (prefHelper.isCacheEnabled) {
                            prefHelper.saveKyrgizNewsCache(updatedList)
                        }
                    }
                    // Banners are posted on every response with a body, even an empty page, and
                    // the value may be null.
                    _adBanner.postValue(responseBody.adbanner)
                    // Save updated token in preferences if present
                    responseBody.user?.token?.let { newToken ->
                        val currentToken = prefHelper.getToken()
                        if (currentToken == null ||
                            currentToken.aoLi != newToken.aoLi ||
                            currentToken.aoLiDatetime != newToken.aoLiDatetime
                        ) {
                            prefHelper.saveToken(newToken)
                            Log.d(
                                "TokenLogger",
                                "Updated token in loadKyrgizNews: aoLiDatetime=${newToken.aoLiDatetime}"
                            )
                        }
                    }
                    // Save updated sessionId in preferences if present
                    responseBody.user?.sessionId?.let {
                        prefHelper.saveSessionId(it)
                        _userSessionId.postValue(it)
                        sessionSaved = true
                    }
                }
                // When no session id came back and no page with items has been merged yet, the
                // list is replaced with the cache.
                if (!sessionSaved && currentPage == 1) {
                    loadFromCacheIfAvailable()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // After a failure the cache is shown only if no page with items has been merged;
                // the error message, which may be null, is posted either way.
                if (currentPage == 1) {
                    loadFromCacheIfAvailable()
                }
                _error.postValue(e.localizedMessage)
            } finally {
                // Clearing every flag in finally lets the next load run whatever the outcome.
                isLoadingFlag = false
                _isLoading.postValue(false)
                _isRefreshing.postValue(false)
                _isPagingLoading.postValue(false)
            }
        }
    }

    /**
     * Replaces the whole list with the cached one when caching is on; otherwise the list stays as
     * it is.
     */
    private fun loadFromCacheIfAvailable() {
        if (prefHelper.isCacheEnabled) {
            val cachedList = prefHelper.getKyrgizNewsCache()
            _kyrgizNewsList.postValue(cachedList)
        }
    }
}
