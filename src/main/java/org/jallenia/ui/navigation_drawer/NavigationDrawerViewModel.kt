/*
 * Fetches the navigation drawer's menu entries from the remote API in a coroutine and publishes
 * them, or an error message, as LiveData. Callers trigger loadMenu, and the results arrive
 * asynchronously.
 */
package org.jallenia.ui.navigation_drawer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.jallenia.data.models.News
import org.jallenia.data.remote.retrofit.RetrofitInstance

class NavigationDrawerViewModel : ViewModel() {

    private val _menuItems = MutableLiveData<List<News>?>()
    val menuItems: LiveData<List<News>?> = _menuItems

    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error

    fun loadMenu() {
        viewModelScope.launch {
            try {
                // The body is fixed, so every call requests page 1 with inpage 20.
                val jsonBody = """{"page":1,"inpage":20}"""
                val requestBody = jsonBody.toRequestBody("application/json".toMediaTypeOrNull())
                val response = RetrofitInstance.api.getLeftMenuList(requestBody)
                if (response.isSuccessful) {
                    // A successful response with a null body or null news yields an empty list,
                    // not an error.
                    val newsList = response.body()?.news ?: emptyList()
                    _menuItems.postValue(newsList)
                } else {
                    // Failures leave menuItems unchanged, so observers keep the last loaded list.
                    _error.postValue("Ошибка загрузки меню: ${response.code()}")
                }
            } catch (e: Exception) {
                // If e.message is null, the template inserts the text "null".
                _error.postValue("Ошибка: ${e.message}")
            }
        }
    }

}
