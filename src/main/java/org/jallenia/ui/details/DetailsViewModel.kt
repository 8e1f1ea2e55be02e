/*
 * Fetches one news item's details, and then the items that follow it one at a time, from a remote
 * API, and passes them to the UI through LiveData together with error messages. Both loaders build
 * a JSON body from the id and project, optional user data read from PreferenceHelper (session id,
 * user id, token) and device info carrying a referer string, then send it on viewModelScope. On a
 * successful, non-empty response they store the returned session id, and store the token only when
 * it differs from the saved one, so later requests carry the newest values. loadNextNews also
 * appends each result to newsList and raises a position counter sent in its referer.
 * setInitialNews, restoreNewsList and clearNewsList replace that list wholesale.
 */
package org.jallenia.ui.details

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.jallenia.data.remote.retrofit.RetrofitInstance
import org.jallenia.utils.DeviceInfoUtil
import org.jallenia.utils.pref.PreferenceHelper
import org.json.JSONObject
import unnamed.DetailsNewsInfo

class DetailsViewModel(application: Application) : AndroidViewModel(application) {
    private val _newsDetail = MutableLiveData<DetailsNewsInfo>()
    val newsDetail: LiveData<DetailsNewsInfo> = _newsDetail

    /**
     * Only loadNextNews posts here, once per successful non-empty response; clearNewsList sets it
     * back to null.
     */
    private val _nextNewsDetail = MutableLiveData<DetailsNewsInfo>()
    val nextNewsDetail: LiveData<DetailsNewsInfo> = _nextNewsDetail


    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error

    /**
     * Starts as an empty list rather than null, and every writer below assigns a new list instead
     * of mutating the current one, so observers never see an in-place change.
     */
    private val _newsList = MutableLiveData<List<DetailsNewsInfo>>(mutableListOf())
    val newsList: LiveData<List<DetailsNewsInfo>> = _newsList

    private val prefHelper = PreferenceHelper(application)



    private var sourcePlace: String = "unknown" // значение по умолчанию
    /**
     * Plain accessor over sourcePlace; loadDetails has its own place parameter that shadows this
     * property, so its referer uses the argument, not this value.
     */
    var place: String
        get() = sourcePlace
        set(value) {
            sourcePlace = value
        }

    /**
     * Sent as NextNewsPosition in the referer and raised only after a successful non-empty
     * response, so a failed request resends the same position; the first call sends 1 and, after
     * it succeeds, the next sends 2. Nothing in this class resets it, including clearNewsList.
     */
    private var nextNewsLoadCount = 1

    /**
     * id and project name the item to continue from, while initialId and initialProject name the
     * item the screen opened with; all four go into the referer, and the result reaches
     * nextNewsDetail and newsList.
     */
    fun loadNextNews(id: String, project: String, initialId: String, initialProject: String) {
        Log.d("DetailsViewModel", "Отправка запроса на следующую новость: id=$id, project=$project")

        val context = getApplication<Application>().applicationContext

        val sessionId = prefHelper.getSessionId()
        val userId = prefHelper.getUserId()
        val token = prefHelper.getToken()

        val requestJson = JSONObject().apply {
            put("id", id)
            put("project", project)

            // The outer check treats empty strings as absent, but the inner puts test only for
            // null, so an empty session id or user id is still sent when another value opens this
            // block.
            if (!sessionId.isNullOrEmpty() || !userId.isNullOrEmpty() || token != null) {
                val userObj = JSONObject().apply {
                    if (sessionId != null) put("session_id", sessionId)
                    if (userId != null) put("id", userId)

                    if (token != null) {
                        val tokenObj = JSONObject().apply {
                            put("ao_li", token.aoLi)
                            put("ao_li_datetime", token.aoLiDatetime)
                        }
                        put("token", tokenObj)
                    }
                }
                put("user", userObj)
            }

            // If DeviceInfoUtil throws, the request still goes out, with an empty device object
            // and therefore no referer.
            try {
                val deviceJson = DeviceInfoUtil.getDeviceJson(context).apply {
                    put("referer", "from=app&place=NextNews&initialId=$initialId&initialProject=$initialProject&lastId=$id&lastProject=$project&NextNewsPosition=$nextNewsLoadCount")
                }
                put("device",deviceJson)
            } catch (e: Exception) {
                Log.e("DetailsViewModel", "Ошибка получения device", e)
                put("device", JSONObject())
            }
        }

        // Session and token data are left out of the log
        Log.d("DetailsViewModel", " JSON: ${JSONObject(requestJson.toString()).apply { remove("user") }}")

        val requestBody = requestJson.toString().toRequestBody("application/json".toMediaTypeOrNull())

        // The coroutine belongs to viewModelScope and is cancelled when the ViewModel is cleared;
        // a cancelled or failed request leaves the counter unchanged.
        viewModelScope.launch {
            try {
                val response = RetrofitInstance.api.getNewsNext(requestBody)

                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        _nextNewsDetail.postValue(body)
                        // addNews ignores an item whose news id is already listed, yet
                        // nextNewsDetail is still posted and the counter still rises for that
                        // duplicate.
                        addNews(body)
                        nextNewsLoadCount++
                        Log.d("DetailsViewModel", "Счётчик следующих новостей: $nextNewsLoadCount")

                        // ========== Сохранение сессии и токена ==========
                        val user = body.user
                        user?.sessionId?.let {
                            prefHelper.saveSessionId(it)
                        }

                        val receivedToken = body.user?.token

                        if (receivedToken != null) {
                            val currentToken = prefHelper.getToken()
                            // A save happens when no token is stored or either field differs; for
                            // example, an unchanged aoLi with a new aoLiDatetime still triggers
                            // saveToken.
                            if (currentToken == null ||
                                    currentToken.aoLi != receivedToken.aoLi ||
                                    currentToken.aoLiDatetime != receivedToken.aoLiDatetime
                            ) {
                                prefHelper.saveToken(receivedToken)
                            }
                        }

                        val newsInfo = body.news
                        Log.d("DetailsViewModel", " Следующая новость получена: id=${newsInfo?.id}")
                    } else {
                        // A 2xx status with no body lands here and leaves the counter and list
                        // untouched.
                        _error.postValue("Пустой ответ от сервера")
                    }
                } else {
                    _error.postValue("Ошибка сервера: ${response.code()}")
                }
            } catch (e: Exception) {
                Log.e("DetailsViewModel", " Ошибка сети", e)
                _error.postValue("Ошибка сети: ${e.localizedMessage}")
            }
        }
    }


    /**
     * Copies the current list, skips the item when an entry has an equal news id, and assigns the
     * copy. Because two entries whose news or id is null compare equal, only the first such item
     * is kept. Assigning value directly means this must run on the main thread, which holds for
     * the call from viewModelScope.
     */
    fun addNews(info: DetailsNewsInfo) {
        val current = _newsList.value?.toMutableList() ?: mutableListOf()
        if (current.any { it.news?.id == info.news?.id }) return
        current.add(info)
        _newsList.value = current
    }


    /**
     * Resets the list to this one item only; nextNewsLoadCount and nextNewsDetail keep their
     * values.
     */
    fun setInitialNews(info: DetailsNewsInfo) {
        _newsList.value = listOf(info)
    }

    /**
     * Clears only the detail LiveData; newsList and nextNewsDetail are left as they are.
     */
    fun clearCurrentNews() {
        _newsDetail.value = null
    }

    /**
     * A null saved list becomes an empty one, so newsList is never set to null here.
     */
    fun restoreNewsList(savedList: List<DetailsNewsInfo>?) {
        _newsList.value = savedList ?: emptyList()
    }

    fun clearNewsList() {
         _newsList.value = emptyList()
        // The last next item goes too, or a new details screen would take it as its paging cursor.
        _nextNewsDetail.value = null
    }



    /**
     * position is sent as b in the referer. The result goes only to newsDetail and is not added to
     * newsList; setInitialNews or addNews does that.
     */
    fun loadDetails(id: String, project: String, position: Int, place: String) {
        Log.d("DetailsViewModel", "Отправка запроса: id=$id, project=$project")

        val context = getApplication<Application>().applicationContext

        val sessionId = prefHelper.getSessionId()
        val userId = prefHelper.getUserId()
        val token = prefHelper.getToken() // может быть null

        val requestJson = JSONObject().apply {
            put("id", id)
            put("project", project)

            if (!sessionId.isNullOrEmpty() || !userId.isNullOrEmpty() || token != null) {
                val userObj = JSONObject().apply {
                    sessionId?.let { put("session_id", it) }
                    userId?.let { put("id", it) }

                    token?.let {
                        val tokenObj = JSONObject()
                        tokenObj.put("ao_li", it.aoLi)
                        tokenObj.put("ao_li_datetime", it.aoLiDatetime)
                        put("token", tokenObj)
                    }
                }
                put("user", userObj)
            }

            try {
                val deviceJson = DeviceInfoUtil.getDeviceJson(context).apply {
                    // Uses the place argument of this method, which hides the place property of
                    // the class.
                    put("referer", "from=app&place=${place}&b=$position")
                }
                put("device", deviceJson)
            } catch (e: Exception) {
                Log.e("DetailsViewModel", "Ошибка получения device", e)
                put("device", JSONObject())
            }
        }

        // Session and token data are left out of the log
        Log.d("DetailsViewModel", " JSON: ${JSONObject(requestJson.toString()).apply { remove("user") }}")

        val requestBody = requestJson.toString().toRequestBody("application/json".toMediaTypeOrNull())

        viewModelScope.launch {
            try {
                val response = RetrofitInstance.api.getDetailNews(requestBody)
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        Log.d("DetailsViewModel", " Ответ успешно получен")

                        // ✅ Сохраняем session_id
                        val userSessionId = body.user?.sessionId
                        userSessionId?.let {
                            prefHelper.saveSessionId(it)
                            Log.d("DetailsViewModel", " Сохранен session_id")
                        }

                        // ✅ Сохраняем токен, если хотя бы одно из полей отличается
                        val receivedToken = body.user?.token

                        if (receivedToken != null) {
                            val currentToken = prefHelper.getToken()
                            if (currentToken == null ||
                                    currentToken.aoLi != receivedToken.aoLi ||
                                    currentToken.aoLiDatetime != receivedToken.aoLiDatetime
                            ) {
                                prefHelper.saveToken(receivedToken)
                                Log.d("TokenLogger", " Новый токен сохранён")
                            }
                        }

                        // Posted only after the session id and any changed token have been stored,
                        // so the stored values are already updated when observers receive the
                        // detail.
                        _newsDetail.postValue(body)

                    } else {
                        Log.e("DetailsViewModel", "Пустой ответ от сервера")
                        _error.postValue("Пустой ответ от сервера")
                    }
                } else {
                    Log.e("DetailsViewModel", "Ошибка ответа: ${response.code()}")
                    // A non-2xx status yields a message with the HTTP code, for example "Ошибка
                    // сервера: 404".
                    _error.postValue("Ошибка сервера: ${response.code()}")
                }
            } catch (e: Exception) {
                Log.e("DetailsViewModel", "Ошибка сети", e)
                // Any exception from the call or from reading the response, including a parsing
                // failure, ends up here with its localized message.
                _error.postValue("Ошибка сети: ${e.localizedMessage}")
            }
        }
    }
}
