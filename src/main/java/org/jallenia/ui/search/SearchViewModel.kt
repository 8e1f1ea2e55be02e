/*
 * Runs a paged news search against the remote API and exposes the combined results, the last error
 * and two loading flags to the UI as LiveData. resetAndSearch sets the query and rewinds paging.
 * Each loadNextPage call then starts one coroutine that builds a JSON body from the query, page,
 * stored session, token and device info, posts it, and appends the returned items. currentPage,
 * isLastPage, currentQuery and loadJob are state shared between calls, and loadJob keeps at most
 * one request in flight. A session id or token returned by the server is saved to preferences, so
 * later requests send it.
 */
package org.jallenia.ui.search

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import org.jallenia.data.models.LastNewsData
import org.jallenia.data.remote.retrofit.RetrofitInstance
import org.jallenia.utils.DeviceInfoUtil
import org.jallenia.utils.pref.PreferenceHelper
import org.json.JSONObject

class SearchViewModel(application: Application) : AndroidViewModel(application) {

    private val _news = MutableLiveData<List<LastNewsData>>()
    val news: LiveData<List<LastNewsData>> = _news

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val _isPagingLoading = MutableLiveData(false)
    val isPagingLoading: LiveData<Boolean> = _isPagingLoading

    private val prefHelper = PreferenceHelper(application)

    /**
     * This is the page the next request asks for. It advances only after a successful response, so
     * a page that failed is requested again on the next call.
     */
    private var currentPage = 1
    private val pageSize = 20
    /**
     * This is set once a page comes back empty. After that, loadNextPage does nothing until
     * resetAndSearch clears it.
     */
    private var isLastPage = false
    private var currentQuery = ""
    private var loadJob: Job? = null

    /**
     * Starts a new query from page 1; the list is cleared first and a page still loading is
     * cancelled, so results of the previous query never mix with the new ones.
     */
    fun resetAndSearch(query: String) {
        loadJob?.cancel()
        currentQuery = query
        currentPage = 1
        isLastPage = false
        _news.postValue(emptyList())
        loadNextPage()
    }

    fun loadNextPage() {
        // The job is set at once, so a second call before the posted flags land is skipped too.
        if (loadJob?.isActive == true || isLastPage || currentQuery.isBlank()) return

        // The first page drives isLoading and later pages drive isPagingLoading; both are cleared
        // in finally whatever the outcome, but a search cancelled by resetAndSearch leaves
        // isLoading to the new one.
        if (currentPage == 1) _isLoading.postValue(true) else _isPagingLoading.postValue(true)
        // Clearing the error when a request starts removes a stale message as soon as a retry
        // begins.
        _error.postValue(null)

        loadJob = viewModelScope.launch {
            try {
                val sessionId = prefHelper.getSessionId()
                val token = prefHelper.getToken()
                val context = getApplication<Application>().applicationContext

                val json = JSONObject().apply {
                    put("pageName", "Search")
                    put("inpage", pageSize)
                    put("page", currentPage)
                    put("query", currentQuery)

                    if (!sessionId.isNullOrEmpty()) {
                        put("user", JSONObject().apply {
                            put("session_id", sessionId)
                        })
                    }

                    token?.let {
                        put("token", JSONObject().apply {
                            put("ao_li", it.aoLi)
                            put("ao_li_datetime", it.aoLiDatetime)
                        })
                    }

                    // If building the device info fails, the request still goes out with an empty
                    // device object.
                    try { put("device", DeviceInfoUtil.getDeviceJson(context)) } catch (e: Exception) {
                        put("device", JSONObject())
                    }
                }

                // Session and token are left out of the logged copy
                val loggedJson = JSONObject(json.toString()).apply {
                    remove("user")
                    remove("token")
                }
                Log.d("SearchViewModel", "🔍 Request JSON: $loggedJson")

                val body = json.toString().toRequestBody("application/json".toMediaType())

                Log.d(
                    "SessionLogger",
                    "➡️ Search query: $currentQuery | page: $currentPage"
                )

                val response = RetrofitInstance.api.searchNews(body)

                if (response.isSuccessful) {
                    val data = response.body()
                    val newPageItems = data?.news ?: emptyList()

                    // Only an empty page ends paging. A page shorter than pageSize does not, so
                    // one more request is made before isLastPage turns true.
                    if (newPageItems.isEmpty()) isLastPage = true

                    // Page 1 replaces the list, and later pages append to the current value. For
                    // example, 20 items already held plus 20 new ones gives 40.
                    val combined = if (currentPage == 1) {
                        newPageItems
                    } else {
                        (_news.value ?: emptyList()) + newPageItems
                    }

                    _news.postValue(combined)
                    currentPage++

                    data?.user?.token?.let { newToken ->
                        val old = prefHelper.getToken()
                        // The token is written only when none is stored or either of its two
                        // fields differs, which avoids rewriting preferences on every page.
                        if (old == null || old.aoLi != newToken.aoLi || old.aoLiDatetime != newToken.aoLiDatetime) {
                            prefHelper.saveToken(newToken)
                            Log.d("TokenLogger", "🔑 Token updated in search")
                        }
                    }

                    data?.user?.sessionId?.let { prefHelper.saveSessionId(it) }

                } else {
                    // On a non-2xx response the page is not advanced and isLastPage is unchanged,
                    // so the next loadNextPage asks for the same page again.
                    _error.postValue("Ошибка: ${response.code()}")
                }

            } catch (e: CancellationException) {
                // Rethrowing lets a cancellation from resetAndSearch end the coroutine without
                // being logged or shown as a load error.
                throw e
            } catch (e: Exception) {
                Log.e("SearchViewModel", "❌ Exception: ${e.message}", e)
                _error.postValue("Ошибка загрузки: ${e.message}")
            } finally {
                if (isActive) _isLoading.postValue(false)
                // Unlike isLoading, the paging flag is cleared even for a cancelled job.
                _isPagingLoading.postValue(false)
            }
        }
    }
}
