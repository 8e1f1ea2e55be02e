package org.jallenia.ui.popularity

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.jallenia.data.models.PopularNewsData
import org.jallenia.data.remote.retrofit.RetrofitInstance
import org.jallenia.utils.DeviceInfoUtil
import org.jallenia.utils.pref.PreferenceHelper
import org.json.JSONObject

/**
 * Loads popular news in pages of 20, with an optional preference cache for the first page.
 */
class PopularityViewModel(application: Application) : AndroidViewModel(application) {

    private val _popularNews = MutableLiveData<List<PopularNewsData>>()
    val popularNews: LiveData<List<PopularNewsData>> get() = _popularNews

    private val _isRefreshing = MutableLiveData(false)
    val isRefreshing: LiveData<Boolean> = _isRefreshing

    private val _isPagingLoading = MutableLiveData(false)
    val isPagingLoading: LiveData<Boolean> = _isPagingLoading

    private val prefHelper = PreferenceHelper(application)

    // pagination state
    var currentPage = 1
        private set
    private var isLoadingFlag = false
    private var isLastPage = false
    private val pageSize = 20

    init {
        // Если кеш-опция включена, пытаемся загрузить из кеша сразу (чтобы показать быстро)
        if (prefHelper.isCacheEnabled) {
            val cachedPopular = prefHelper.getPopularNewsCache()
            if (cachedPopular.isNotEmpty()) {
                // In the constructor, setValue shows cached items at once, before the network
                // reply.
                _popularNews.value = cachedPopular
            }
        }

        // Затем загрузить свежие
        loadPopularNews(reset = true)
    }

    /**
     * reset == true  -> сброс пагинации и загрузка первой страницы
     * reset == false -> подгрузка следующей страницы (append)
     */
    fun loadPopularNews(reset: Boolean = false) {
        // не запускаем параллельную загрузку
        if (isLoadingFlag) return

        // если не reset и последняя страница уже достигнута -> выходим
        if (!reset && isLastPage) return

        // A reset asks for page 1 but moves currentPage only when that page arrives, so after a
        // failed refresh paging goes on after the pages still shown.
        val page = if (reset) 1 else currentPage
        if (reset) {
            // A reset clears isLastPage, so pull-to-refresh works even after the end was reached.
            isLastPage = false
            _isRefreshing.postValue(true)
        } else {
            // показываем локальный paging loader
            _isPagingLoading.postValue(true)
        }

        // Set before the coroutine starts, so a second call made meanwhile returns at the guard
        // above.
        isLoadingFlag = true

        val context = getApplication<Application>().applicationContext
        val sessionId = prefHelper.getSessionId()
        val token = prefHelper.getToken()

        // собираем JSON body
        val jsonRequest = JSONObject()
        jsonRequest.put("pageName", "popular")
        jsonRequest.put("inpage", pageSize)
        jsonRequest.put("page", page)

        // user
        val userJson = JSONObject()
        // session_id is left out when null or empty, but "user" is always sent, possibly as {}.
        if (!sessionId.isNullOrEmpty()) userJson.put("session_id", sessionId)

        if (token != null) {
            val tokenJson = JSONObject()
            tokenJson.put("ao_li", token.aoLi)
            tokenJson.put("ao_li_datetime", token.aoLiDatetime)
            userJson.put("token", tokenJson)
        }

        jsonRequest.put("user", userJson)

        // device
        try {
            val deviceJson = DeviceInfoUtil.getDeviceJson(context)
            jsonRequest.put("device", deviceJson)
        } catch (e: Exception) {
            // If device info fails, an empty object is sent and the request still goes out.
            jsonRequest.put("device", JSONObject())
        }

        val requestBody = jsonRequest.toString()
            .toRequestBody("application/json".toMediaTypeOrNull())

        viewModelScope.launch {
            try {
                val response = RetrofitInstance.api.getPopularNews(requestBody)
                val body = response.body()

                if (body != null) {
                    val incoming = body.news
                    // The resulting list is kept for the cache
                    var updated = _popularNews.value ?: emptyList()
                    // An empty page ends paging. The list and currentPage stay as they were, and
                    // later non-reset calls return early.
                    if (incoming.isEmpty()) {
                        // нет новых элементов — помечаем последнюю страницу
                        isLastPage = true
                    } else {
                        if (reset) {
                            // сброс списка
                            _popularNews.value = incoming
                            updated = incoming
                            // Page 1 has just been loaded, so the next append asks for page 2.
                            currentPage = 2
                        } else {
                            // append
                            val current = _popularNews.value ?: emptyList()
                            val newList = current + incoming
                            _popularNews.value = newList
                            updated = newList
                            currentPage++
                        }
                    }

                    // если включена опция кеша — сохранить общий список
                    if (prefHelper.isCacheEnabled) {
                        prefHelper.savePopularNewsCache(updated)
                    }
                } else {
                    // если тело пустое и это первая загрузка, пытаемся показать кеш
                    if (currentPage == 1) {
                        loadFromCacheIfAvailable()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // при ошибке покажем кеш (если доступен) — но только при первой загрузке
                if (currentPage == 1) {
                    loadFromCacheIfAvailable()
                }
            } finally {
                // Cleared in finally so that success, an empty body or an exception all allow the
                // next load.
                isLoadingFlag = false
                _isRefreshing.postValue(false)
                _isPagingLoading.postValue(false)
            }
        }
    }

    /**
     * Replaces the list only when caching is on and the cache holds items. Otherwise the current
     * list stays.
     */
    private fun loadFromCacheIfAvailable() {
        if (prefHelper.isCacheEnabled) {
            val cached = prefHelper.getPopularNewsCache()
            if (cached.isNotEmpty()) {
                _popularNews.postValue(cached)
            }
        }
    }
}
