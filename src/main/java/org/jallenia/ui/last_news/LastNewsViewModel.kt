/*
 * Loads a paged news feed from the remote API and exposes it to the UI through LiveData, together
 * with banners, session id, loading flags, errors and a count of new items at the top. On creation
 * it shows any cached list, then requests page 1. After that, loadLastNews either replaces the
 * list (reset) or appends the next page. checkForNewNews only fetches page 1 to count new items
 * and leaves the list alone. Each response may carry a new token and session id, which are written
 * to PreferenceHelper so the next request sends them back.
 */
package org.jallenia.ui.last_news

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DiffUtil
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.jallenia.data.models.AdBanner
import org.jallenia.data.models.LastNewsData
import org.jallenia.data.remote.retrofit.RetrofitInstance
import org.jallenia.utils.DeviceInfoUtil
import org.jallenia.utils.diff_utils.LastNewsDiffCallback
import org.jallenia.utils.pref.PreferenceHelper
import org.json.JSONObject

/** The type Last news view model. */
class LastNewsViewModel(application: Application) : AndroidViewModel(application) {

    private val _adBanner = MutableLiveData<List<AdBanner>>()
    val adBanner: LiveData<List<AdBanner>> get() = _adBanner

    private val _error = MutableLiveData<String>()
    val error: LiveData<String> get() = _error

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> get() = _isLoading

    private val _lastNewsList = MutableLiveData<List<LastNewsData>>()
    val lastNewsList: LiveData<List<LastNewsData>> get() = _lastNewsList

    private val _userSessionId = MutableLiveData<String?>()
    val userSessionId: LiveData<String?> get() = _userSessionId

    private val prefHelper = PreferenceHelper(application)

    private val _isRefreshing = MutableLiveData(false)
    val isRefreshing: LiveData<Boolean> get() = _isRefreshing

    private val _isPagingLoading = MutableLiveData(false)
    val isPagingLoading: LiveData<Boolean> get() = _isPagingLoading

    /**
     * Number of items that appeared above the previously first item; set by a refresh or by
     * checkForNewNews, and set back to 0 by clearNewNewsCount.
     */
    private val _newNewsArrived = MutableLiveData<Int>()
    val newNewsArrived: LiveData<Int> get() = _newNewsArrived

    fun clearNewNewsCount() {
        _newNewsArrived.postValue(0)
    }

    /**
     * Set when a page comes back with no news; after that, only a reset can start paging again.
     */
    private var isLastPage = false
    /**
     * Plain field, not LiveData, used as a guard so that only one loadLastNews request runs at a
     * time; it is cleared in the finally block.
     */
    private var isLoadingFlag = false
    private val pageSize = 20
    /**
     * Next page to request when paging; it starts at 1, becomes 2 after a successful refresh and
     * goes up by one for each appended page.
     */
    var currentPage = 1
        private set

    /**
     * If the cache is enabled and not empty, it is shown before the network answers; the refresh
     * below then replaces it.
     */
    init {
        // 1. Загружаем кеш
        if (prefHelper.isCacheEnabled) {
            val cachedNews = prefHelper.getLastNewsCache()
            if (cachedNews.isNotEmpty()) {
                _lastNewsList.value = cachedNews
            }
        }

        // 2. Всегда загружаем свежие данные
        loadLastNews(reset = true)
    }


    /**
     * Sends the same request body as a refresh for page 1 but never changes the list or the paging
     * state; it only updates token, session and the new-item count.
     */
    fun checkForNewNews() {
        viewModelScope.launch {
            val context = getApplication<Application>().applicationContext
            val sessionId = prefHelper.getSessionId()
            val token = prefHelper.getToken()

            val apiRoot = JSONObject()
            apiRoot.put("pageName", "lastnews")
            apiRoot.put("inpage", pageSize)
            apiRoot.put("page", 1) // всегда первая страница

            val userJson = JSONObject()
            // An empty or null session id leaves out the session_id key, so the server receives an
            // empty user object when there is no token either.
            if (!sessionId.isNullOrEmpty()) userJson.put("session_id", sessionId)
            token?.let {
                val tokenJson = JSONObject()
                tokenJson.put("ao_li", it.aoLi)
                tokenJson.put("ao_li_datetime", it.aoLiDatetime)
                userJson.put("token", tokenJson)
            }
            apiRoot.put("user", userJson)

            // If collecting device info throws, an empty device object is sent so the request
            // still goes out.
            try {
                val deviceJson = DeviceInfoUtil.getDeviceJson(context)
                apiRoot.put("device", deviceJson)
            } catch (e: Exception) {
                apiRoot.put("device", JSONObject())
            }

            val jsonRequest = apiRoot.toString()
            val requestBody = jsonRequest.toRequestBody("application/json".toMediaTypeOrNull())
            try {
                val response = RetrofitInstance.api.getLastNews(requestBody)
                val responseData = response.body()

                // A missing body gives an empty list, so firstNewId is null and no count is
                // posted.
                val newList = responseData?.news ?: emptyList()
                // The token is written only when it differs from the stored one in either field.
                responseData?.user?.token?.let { newToken ->
                    val currentToken = prefHelper.getToken()
                    if (currentToken == null ||
                        currentToken.aoLi != newToken.aoLi ||
                        currentToken.aoLiDatetime != newToken.aoLiDatetime) {
                        prefHelper.saveToken(newToken)
                        Log.d("TokenLogger", "Updated token in checkForNewNews: aoLiDatetime=${newToken.aoLiDatetime}")
                    }
                }
                responseData?.user?.sessionId?.let { newSessionId ->
                    prefHelper.saveSessionId(newSessionId)
                    _userSessionId.postValue(newSessionId)
                }

                val oldList = _lastNewsList.value ?: emptyList()
                val firstOldId = oldList.firstOrNull()?.id
                val firstNewId = newList.firstOrNull()?.id

                // Example: stored first id 42, fetched ids 45, 44, 43, 42, so indexOfFirst gives 3
                // and 3 is posted. If 42 is not among the fetched items, the index is -1 and the
                // whole fetched size, up to 20, is posted.
                if (firstNewId != null && firstNewId != firstOldId) {
                    // Определяем количество новых новостей
                    val newNewsCount = newList.indexOfFirst { it.id == firstOldId }.let { idx ->
                        if (idx > 0) idx else newList.size
                    }
                    _newNewsArrived.postValue(newNewsCount)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Запрашивает последние новости. Если reset == true, список загружается заново
     * с первой страницы. Если false — происходит продолжение пагинации.
     */
    fun loadLastNews(reset: Boolean = false) {
        // A call made while another load is running is dropped, including a reset.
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

        // The guard is set before the coroutine starts, so a second call made right away already
        // sees it.
        isLoadingFlag = true
        _isLoading.postValue(true)

        val context = getApplication<Application>().applicationContext
        val sessionId = prefHelper.getSessionId()
        val token = prefHelper.getToken()

        val apiRoot = JSONObject()
        apiRoot.put("pageName", "lastnews")
        apiRoot.put("inpage", pageSize)
        apiRoot.put("page", page)

        val userJson = JSONObject()
        if (!sessionId.isNullOrEmpty()) userJson.put("session_id", sessionId)
        token?.let {
            val tokenJson = JSONObject()
            tokenJson.put("ao_li", it.aoLi)
            tokenJson.put("ao_li_datetime", it.aoLiDatetime)
            userJson.put("token", tokenJson)
        }
        apiRoot.put("user", userJson)

        try { apiRoot.put("device", DeviceInfoUtil.getDeviceJson(context)) }
        catch (e: Exception) { apiRoot.put("device", JSONObject()) }

        Log.d("ViewModel", "Requesting last news page $page")

        // The request body is built before launch, so it captures the page as it was at call time.
        val requestBody =
            apiRoot.toString().toRequestBody("application/json".toMediaTypeOrNull())

        viewModelScope.launch {
            try {
                val response = RetrofitInstance.api.getLastNews(requestBody)
                val responseData = response.body()
                // Records whether the response carried a session id; without one, page 1 falls
                // back to the cache below.
                var sessionIdFound = false

                responseData?.let {


                    // An empty page marks the end and leaves both the list and currentPage as they
                    // are.
                    if (it.news.isEmpty()) isLastPage = true
                    else if (reset) {
                        // При сбросе — обновляем список и проверяем новые данные
                        val oldList = _lastNewsList.value ?: emptyList()
                        val oldFirstId = oldList.firstOrNull()?.id
                        val updatedList = it.news

                        val diffCallback = LastNewsDiffCallback(oldList, updatedList)
                        val diffResult = DiffUtil.calculateDiff(diffCallback)

                        // всегда обновляем список при refresh, даже если diff == 0
                        _lastNewsList.value = updatedList
                        if (prefHelper.isCacheEnabled) {
                            prefHelper.saveLastNewsCache(updatedList)
                        }

// проверка на появление новых новостей
                        val newFirstId = updatedList.firstOrNull()?.id
                        // Same counting as in checkForNewNews: the position of the old first item
                        // in the fresh list is the number of new items, or the full size when it
                        // is missing.
                        if (newFirstId != null && newFirstId != oldFirstId) {
                            val idx = updatedList.indexOfFirst { it.id == oldFirstId }
                            val newCount = if (idx > 0) idx else updatedList.size
                            _newNewsArrived.postValue(newCount)
                        }

                        // Page 1 is now on screen, so the next paging call asks for page 2.
                        currentPage = 2
                    } else {
                        // При дозагрузке — просто добавляем
                        val oldList = _lastNewsList.value ?: emptyList()
                        // Items are appended without removing duplicates, so an item that moved to
                        // a later page between requests can appear twice.
                        val updatedList = oldList + it.news

                        _lastNewsList.value = updatedList
                        currentPage++

                        if (prefHelper.isCacheEnabled) {
                            prefHelper.saveLastNewsCache(updatedList)
                        }
                    }


                    // баннеры и токен


                    _adBanner.postValue(it.adbanner)

                    // Токен
                    it.user?.token?.let { newToken ->
                        val currentToken = prefHelper.getToken()
                        // Same rule as in checkForNewNews: the token is saved only when it
                        // changed.
                        if (currentToken == null ||
                            currentToken.aoLi != newToken.aoLi ||
                            currentToken.aoLiDatetime != newToken.aoLiDatetime) {
                            prefHelper.saveToken(newToken)
                            Log.d(
                                "TokenLogger",
                                "Updated token in loadLastNews: aoLiDatetime=${newToken.aoLiDatetime}"
                            )
                        }
                    }

                    // Сессия
                    it.user?.sessionId?.let { newSessionId ->
                        prefHelper.saveSessionId(newSessionId)
                        _userSessionId.postValue(newSessionId)
                        sessionIdFound = true
                    }
                }

                // Нет ответа или сессии на первой странице — показываем кеш
                if (!sessionIdFound && currentPage == 1) {
                    // Only true when no page has loaded since creation, for example on a first
                    // refresh whose response lacks a session. After a successful refresh
                    // currentPage is already 2, so the fresh list is kept.
                    loadFromCacheIfAvailable()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // On a network or parse failure before any page has loaded, the cached list is
                // shown; in every case the error message is posted.
                if (currentPage == 1) loadFromCacheIfAvailable()
                _error.postValue(e.localizedMessage)
            } finally {
                // All loading flags are cleared whether the request succeeded or failed, so the
                // next call is no longer blocked.
                isLoadingFlag = false
                _isLoading.postValue(false)
                _isRefreshing.postValue(false)
                _isPagingLoading.postValue(false)
            }
        }
    }



    /**
     * Posts the cached list even when it is empty, which then replaces whatever list was shown;
     * nothing happens when the cache is disabled.
     */
    private fun loadFromCacheIfAvailable() {
        if (prefHelper.isCacheEnabled) {
            val cachedNews = prefHelper.getLastNewsCache()
            _lastNewsList.postValue(cachedNews)
        }
    }
}
