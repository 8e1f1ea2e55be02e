package org.jallenia.ui.project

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
import org.jallenia.data.models.LastNewsData
import org.json.JSONObject
import org.jallenia.data.remote.retrofit.RetrofitInstance
import org.jallenia.utils.DeviceInfoUtil
import org.jallenia.utils.pref.PreferenceHelper

class ProjectViewModel(application: Application) : AndroidViewModel(application) {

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

    // Счётчик новых новостей
    private val _newNewsArrived = MutableLiveData<Int>()
    val newNewsArrived: LiveData<Int> get() = _newNewsArrived

    private var currentPage = 1
    private var isLastPage = false
    private var isLoadingFlag = false
    private val pageSize = 20
    private var projectId =1
    // Each project keeps its own cache, apart from the Последнее tab's last_news_cache
    private val cacheKey get() = "project_news_cache_$projectId"

    // Устанавливает projectId и перезагружает новости
    fun setProjectId(id: Int) {
        Log.d("ProjectViewModel", "Setting project list with id: $id")
        projectId = id
        // The reset request uses the new id. If another load is still running, the guard in
        // loadLastNews skips it here; that load drops its answer and runs the reset when it ends.
        loadLastNews(reset = true) // ➔ Сразу грузим новости с новым ID
    }
    init {
        // The list is filled from cache synchronously in init, so observers see cached news before
        // the first network response.
        if (prefHelper.isCacheEnabled) {
            val cachedNews = prefHelper.getLastNewsCache(cacheKey)
            if (cachedNews.isNotEmpty()) _lastNewsList.value = cachedNews
        }
    }

    fun clearNewNewsCount() {
        _newNewsArrived.postValue(0)
    }

    fun getCurrentPage(): Int = currentPage

    fun checkForNewProjectNews() {
        viewModelScope.launch {
            val context = getApplication<Application>().applicationContext
            val sessionId = prefHelper.getSessionId()
            val token = prefHelper.getToken()

            val json = JSONObject().apply {
                put("pageName", "LastNewsByProject")
                put("inpage", pageSize)
                // This always asks for page 1 and does not touch currentPage or the loaded list.
                // It only compares ids and refreshes credentials.
                put("page", 1)
                put("projectlist",projectId)
                put("user", JSONObject().apply {
                    // An empty or null session id is left out of the request entirely, not sent as
                    // an empty value.
                    if (!sessionId.isNullOrEmpty()) put("session_id", sessionId)
                    token?.let {
                        put("token", JSONObject().apply {
                            put("ao_li", it.aoLi)
                            put("ao_li_datetime", it.aoLiDatetime)
                        })
                    }
                })
                // If device info throws, an empty device object is still sent, so the request
                // keeps the same shape.
                try {
                    put("device", DeviceInfoUtil.getDeviceJson(context))
                } catch (e: Exception) {
                    put("device", JSONObject())
                }
            }

            // The user part carries session and token credentials, so it is left out of the log
            Log.d("ProjectViewModel", "checkForNewProjectNews JSON: ${JSONObject(json.toString()).apply { remove("user") }}")
            val requestBody = json.toString().toRequestBody("application/json".toMediaTypeOrNull())

            try {
                val response = RetrofitInstance.api.getLastNews(request = requestBody)
                val newNews = response.body()?.news ?: emptyList()
                val newToken = response.body()?.user?.token
                if (newToken != null) {
                    val currentToken = prefHelper.getToken()
                    // The token is written only when one of its fields differs, which avoids a
                    // preferences write on every response.
                    if (
                        currentToken == null ||
                        currentToken.aoLi != newToken.aoLi ||
                        currentToken.aoLiDatetime != newToken.aoLiDatetime
                    ) {
                        prefHelper.saveToken(newToken)
                        Log.d("TokenLogger", "✔️ Обновлён токен")
                    }
                }
                val newSessionId = response.body()?.user?.sessionId
                if (newSessionId != null) {
                    prefHelper.saveSessionId(newSessionId)
                    _userSessionId.postValue(newSessionId)
                }

                val currentFirstId = _lastNewsList.value?.firstOrNull()?.id
                val newFirstId = newNews.firstOrNull()?.id

                // A count is posted only when the top id has changed. If nothing is shown yet,
                // currentFirstId is null, so any non-empty response counts as new.
                if (newFirstId != null && newFirstId != currentFirstId) {
                    // Новые — те, что стоят перед прежней первой новостью; если её нет, считаем весь список
                    val newCount = newNews.indexOfFirst { it.id == currentFirstId }
                        .takeIf { it > 0 } ?: newNews.size
                    _newNewsArrived.postValue(newCount)
                    Log.d("ProjectViewModel", "New news count: $newCount")
                }
            } catch (e: Exception) {
                Log.e("ProjectViewModel", " Ошибка при checkForNewProjectNews", e)
            }
        }
    }

    fun clearNewsList() {
        _lastNewsList.value = emptyList()
    }

    fun loadLastNews(reset: Boolean = false) {
        // One request at a time. The flag is set before the coroutine starts and cleared only in
        // finally, so a call made while a request is in flight is ignored, even a reset.
        if (isLoadingFlag || (isLastPage && !reset)) return

        // A reset asks for page 1 but moves currentPage only when that page arrives, so after a
        // failed refresh paging goes on after the pages still shown.
        val page = if (reset) 1 else currentPage
        val requestedProject = projectId
        if (reset) {
            isLastPage = false
            // Refreshing and paging use separate indicators so the UI can show a pull-to-refresh
            // spinner apart from a bottom loader. All indicators are cleared together in finally.
            _isRefreshing.postValue(true)
        } else {
            _isPagingLoading.postValue(true)
        }

        isLoadingFlag = true
        _isLoading.postValue(true)

        val context = getApplication<Application>().applicationContext
        val sessionId = prefHelper.getSessionId()
        val token = prefHelper.getToken()

        val json = JSONObject().apply {
            put("pageName", "LastNewsByProject")
            put("inpage", pageSize)
            put("page", page)
            put("projectlist", requestedProject)
            put("user", JSONObject().apply {
                if (!sessionId.isNullOrEmpty()) put("session_id", sessionId)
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

        Log.d("ProjectViewModel", "⬆️ Request JSON: ${JSONObject(json.toString()).apply { remove("user") }}")

        val requestBody = json.toString().toRequestBody("application/json".toMediaTypeOrNull())

        viewModelScope.launch {
            try {
                val response = RetrofitInstance.api.getLastNews(request = requestBody)
                // The let result is the value of its last expression, so the run branch below also
                // runs when a body exists but carries no session id; that branch only reloads
                // cache while currentPage is still 1. An answer for a project no longer set is
                // dropped.
                response.body()?.takeIf { requestedProject == projectId }?.let { body ->
                    val newNews = body.news
                    // An empty page marks the end. The check at the top of loadLastNews then
                    // blocks further paging calls until a reset clears isLastPage.
                    if (newNews.isEmpty()) {
                        isLastPage = true
                    } else {
                        val updatedList: List<LastNewsData>
                        if (reset) {
                            val currentList = _lastNewsList.value ?: emptyList()
                            val currentIds = currentList.mapNotNull { it.id }.toSet()
                            // A reset merges instead of replacing. Only page-one items whose id is
                            // absent from the shown list are kept, and items without an id are
                            // dropped. For example, with ids 5,4,3 shown and 7,6,5,4 fetched, 7
                            // and 6 are counted as new.
                            val trulyNewNews = newNews.filter { it.id != null && it.id !in currentIds }
                            if (trulyNewNews.isNotEmpty()) {
                                _newNewsArrived.postValue(trulyNewNews.size)
                            }
                            // New items go in front of the whole existing list. The result is
                            // 7,6,5,4,3, and older pages loaded earlier stay below them.
                            updatedList = trulyNewNews + currentList
                            _lastNewsList.value = updatedList
                            // After a reset the next page request is 2, and paging adds only items
                            // not already in the list. Any later successful
                            // response also moves currentPage past 1, which stops the cache
                            // fallbacks from overwriting fetched data.
                            currentPage = 2
                        } else {
                            val currentList = _lastNewsList.value ?: emptyList()
                            val currentIds = currentList.mapNotNull { it.id }.toSet()
                            updatedList = currentList + newNews.filter { it.id !in currentIds }
                            _lastNewsList.value = updatedList
                            currentPage++
                        }
                        if (prefHelper.isCacheEnabled) {
                            prefHelper.saveLastNewsCache(updatedList, cacheKey)
                        }
                    }

                    _adBanner.postValue(body.adbanner)

                    body.user?.token?.let {
                        val currentToken = prefHelper.getToken()
                        if (
                            currentToken == null ||
                            currentToken.aoLi != it.aoLi ||
                            currentToken.aoLiDatetime != it.aoLiDatetime
                        ) {
                            prefHelper.saveToken(it)
                            Log.d("TokenLogger", "✔️ Обновлён токен")
                        }
                    }
                        body.user?.sessionId?.let {
                            prefHelper.saveSessionId(it)
                            _userSessionId.postValue(it)
                        }
                } ?: run {
                    // Сюда попадаем и без тела ответа, и без session id в нём
                    if (currentPage == 1) loadFromCacheIfAvailable()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (currentPage == 1) loadFromCacheIfAvailable()
                _error.postValue(e.localizedMessage)
            } finally {
                isLoadingFlag = false
                _isLoading.postValue(false)
                _isRefreshing.postValue(false)
                _isPagingLoading.postValue(false)
                // setProjectId changed the project while this request ran: load the new one now
                if (requestedProject != projectId) loadLastNews(reset = true)
            }
        }
    }

    private fun loadFromCacheIfAvailable() {
        if (prefHelper.isCacheEnabled) {
            val cachedNews = prefHelper.getLastNewsCache(cacheKey)
            // An empty cache is posted as-is, so the shown list can end up empty.
            _lastNewsList.postValue(cachedNews)
        }
    }
}
