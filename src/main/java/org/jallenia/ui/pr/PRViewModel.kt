/*
 * Loads the PR news feed page by page through a JSON POST to getPRNews and exposes the merged
 * list, ad banners, errors and loading states as LiveData. loadNews either refreshes from page 1,
 * putting only unseen items in front of the list, or appends the next page. The fields
 * currentPage, isLoadingFlag and isLastPage keep the paging state between calls. checkForNewPrNews
 * polls page 1 without changing the list and only reports how many items sit above the current
 * top. Both requests store a changed token and any returned session id in PreferenceHelper, and
 * when caching is on the merged list is saved there too.
 */
package org.jallenia.ui.pr

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.jallenia.data.models.AdBanner
import org.jallenia.data.models.PRNewsData
import org.jallenia.data.remote.retrofit.RetrofitInstance
import org.jallenia.utils.DeviceInfoUtil
import org.jallenia.utils.pref.PreferenceHelper
import org.json.JSONObject

class PRViewModel(application: Application) : AndroidViewModel(application) {

    private val _news = MutableLiveData<List<PRNewsData>>()
    val news: LiveData<List<PRNewsData>> get() = _news

    private val _adBanner = MutableLiveData<List<AdBanner>>()
    val adBanner: LiveData<List<AdBanner>> get() = _adBanner

    private val _error = MutableLiveData<String>()
    val error: LiveData<String> get() = _error

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> get() = _isLoading

    private val _isRefreshing = MutableLiveData(false)
    val isRefreshing: LiveData<Boolean> get() = _isRefreshing

    private val _isPagingLoading = MutableLiveData(false)
    val isPagingLoading: LiveData<Boolean> get() = _isPagingLoading

    /**
     * Count of newer items for the UI; clearNewNewsCount resets it to 0.
     */
    private val _newNewsArrived = MutableLiveData<Int>()
    val newNewsArrived: LiveData<Int> get() = _newNewsArrived

    private val _userSessionId = MutableLiveData<String>()
    val userSessionId: LiveData<String> get() = _userSessionId

    private val prefHelper = PreferenceHelper(application)

    /**
     * Next page a paging load asks for. It starts at 1, becomes 2 after a successful refresh and
     * grows by one after each non-empty page, so it stays 1 until some load succeeds.
     */
    var currentPage = 1
        private set
    private val pageSize = 20
    /**
     * Set on the calling thread before the coroutine starts and cleared in its finally block. A
     * loadNews call made while a request runs returns at once, even a refresh.
     */
    private var isLoadingFlag = false
    /**
     * Set when a page comes back empty. Only a reset clears it, so paging stops at the end of the
     * feed until the next refresh.
     */
    private var isLastPage = false

    /**
     * The cached list is shown before the network answers, and the refresh that follows prepends
     * only items whose ids the cache lacks.
     */
    init {
        if (prefHelper.isCacheEnabled) {
            val cached = prefHelper.getPRNewsCache()
            if (cached.isNotEmpty()) _news.value = cached
        }
        loadNews(reset = true)
    }

    fun clearNewNewsCount() {
        _newNewsArrived.postValue(0)
    }

    /**
     * Asks for page 1 only to compare it with the shown list, which is never changed here. An
     * error response has no body, so nothing is posted, and exceptions are only printed.
     */
    fun checkForNewPrNews() {
        viewModelScope.launch {
            try {
                val context = getApplication<Application>().applicationContext
                val rawSessionId = prefHelper.getSessionId()
                val token = prefHelper.getToken()

                val jsonBody = JSONObject().apply {
                    put("pageName", "PRNews")
                    put("inpage", pageSize)
                    put("page", 1)
                    put("user", JSONObject().apply {
                        if (!rawSessionId.isNullOrEmpty()) put("session_id", rawSessionId)
                        token?.let {
                            put("token", JSONObject().apply {
                                put("ao_li", it.aoLi)
                                put("ao_li_datetime", it.aoLiDatetime)
                            })
                        }
                    })
                    // If device info cannot be built, an empty device object is sent so the
                    // request still goes out.
                    try {
                        put("device", DeviceInfoUtil.getDeviceJson(context))
                    } catch (e: Exception) { put("device", JSONObject()) }
                }

                val requestBody = jsonBody.toString().toRequestBody("application/json".toMediaTypeOrNull())
                val response = RetrofitInstance.api.getPRNews(requestBody)
                val news = response.body()?.news ?: emptyList()
                response.body()?.user?.token?.let { newToken ->
                    prefHelper.getToken().let {
                        // The token is written only when none is stored or either field differs,
                        // so an unchanged token causes no preference write.
                        if (it == null || it.aoLi != newToken.aoLi || it.aoLiDatetime != newToken.aoLiDatetime) {
                            prefHelper.saveToken(newToken)
                            Log.d("TokenLogger", "Updated token in checkForNewPRNews")
                        }
                    }
                }
                response.body()?.user?.sessionId?.let {
                    prefHelper.saveSessionId(it)
                    _userSessionId.postValue(it)
                }
                // Holds only the id of the item currently shown on top; it is the anchor for
                // counting what is newer.
                val currentTopId = _news.value.orEmpty().firstOrNull()?.id

                val latestId = news.firstOrNull()?.id
                if (latestId != null && latestId != currentTopId) {
                    // Count of items above the current top item, or the whole page if it is not found
                    val newCount = news.indexOfFirst { it.id == currentTopId }.takeIf { it > 0 } ?: news.size
                    _newNewsArrived.postValue(newCount)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun loadNews(reset: Boolean = false) {
        // A reset may run after the last page was reached, but no call starts while another load
        // is in flight.
        if (isLoadingFlag || (!reset && isLastPage)) return

        // A reset asks for page 1 but moves currentPage only when that page arrives, so after a
        // failed refresh paging goes on after the pages still shown.
        val page = if (reset) 1 else currentPage
        if (reset) {
            isLastPage = false
            _isRefreshing.postValue(true)
        } else {
            _isPagingLoading.postValue(true)
        }

        _isLoading.postValue(true)
        _error.postValue(null)
        isLoadingFlag = true

        viewModelScope.launch {
            try {
                val rawSessionId = prefHelper.getSessionId()
                val context = getApplication<Application>().applicationContext
                val token = prefHelper.getToken()

                val jsonBody = JSONObject().apply {
                    put("pageName", "PRNews")
                    put("inpage", pageSize)
                    put("page", page)
                    put("user", JSONObject().apply {
                        if (!rawSessionId.isNullOrEmpty()) put("session_id", rawSessionId)
                        token?.let {
                            put("token", JSONObject().apply {
                                put("ao_li", it.aoLi)
                                put("ao_li_datetime", it.aoLiDatetime)
                            })
                        }
                    })
                    try {
                        put("device", DeviceInfoUtil.getDeviceJson(context))
                    } catch (e: Exception) {
                        put("device", JSONObject())
                    }
                }

                Log.d("ViewModel", "Request JSON: page=$page")

                val requestBody = jsonBody.toString()
                    .toRequestBody("application/json".toMediaType())

                val response = RetrofitInstance.api.getPRNews(requestBody)

                // A successful status with an empty body also goes to the error branch and reports
                // the HTTP code.
                if (response.isSuccessful && response.body() != null) {
                    val newsData = response.body()!!
                    _adBanner.postValue(newsData.adbanner)

                    // Обновляем токен
                    val user = response.body()?.user
                    user?.token?.let { newToken ->
                        prefHelper.getToken().let {
                            if (it == null || it.aoLi != newToken.aoLi || it.aoLiDatetime != newToken.aoLiDatetime) {
                                prefHelper.saveToken(newToken)
                                Log.d("TokenLogger", "Updated token in loadPRNews")
                            }
                        }
                    }
                    // Обновляем session_id
                    val newSessionId = response.body()?.user?.sessionId
                    newSessionId?.let {
                        prefHelper.saveSessionId(it)
                        _userSessionId.postValue(it)
                    }

                    // Обработка новостей
                    val incomingNews = newsData.news
                    // An empty page marks the end of the feed and leaves the list and currentPage
                    // unchanged. The finally block still clears the loading flags.
                    if (incomingNews.isEmpty()) {
                        isLastPage = true
                        return@launch
                    }

                    // _news.value is read and set directly, which relies on viewModelScope running
                    // this on the main thread. Items with a null id or an id already shown are
                    // dropped.
                    val currentList = _news.value.orEmpty()
                    val existingIds = currentList.mapNotNull { it.id }.toSet()
                    val newUniqueNews = incomingNews.filter { it.id != null && !existingIds.contains(it.id) }

                    val updated: List<PRNewsData>
                    if (reset) {
                        _news.value = incomingNews
                        if (newUniqueNews.isNotEmpty()) {
                            _newNewsArrived.postValue(newUniqueNews.size)
                        }
                        // With ids 5, 4, 3 shown and page 1 holding 7, 6, 5, 4, the new items are
                        // 7 and 6, the count is 2 and the list becomes 7, 6, 5, 4, 3. Later paging
                        // may then fetch pages whose items are already shown, and the id filter
                        // drops them.
                        updated = newUniqueNews + currentList
                        _news.value = updated
                        currentPage = 2
                    } else {
                        updated = currentList + newUniqueNews
                        _news.value = updated
                        // The page counter advances even when every item on the page was a
                        // duplicate, so paging moves past it.
                        currentPage++
                    }

                    // The merged list is saved, so the cache holds every page loaded so far.
                    if (prefHelper.isCacheEnabled) {
                        prefHelper.savePRNewsCache(updated)
                    }
                } else {
                    _error.postValue("Ошибка: ${response.code()}")
                    // The cache is posted only while no page has loaded successfully.
                    if (currentPage == 1) loadFromCacheIfAvailable()
                }
            } catch (e: Exception) {
                _error.postValue("Ошибка загрузки: ${e.message}")
                Log.e("PRViewModel", "Exception while loading news", e)
                if (currentPage == 1) loadFromCacheIfAvailable()
            } finally {
                // Runs on every path, including the empty-page return and both failure branches,
                // so the guard in loadNews is released and all three loading indicators stop.
                isLoadingFlag = false
                _isLoading.postValue(false)
                _isPagingLoading.postValue(false)
                _isRefreshing.postValue(false)
            }
        }
    }

    private fun loadFromCacheIfAvailable() {
        if (prefHelper.isCacheEnabled) {
            _news.postValue(prefHelper.getPRNewsCache())
        }
    }
}
