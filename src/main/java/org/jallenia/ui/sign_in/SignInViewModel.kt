/*
 * Drives the sign-in screen. login builds a JSON body from the credentials and session id, sends
 * it through the shared Retrofit API in viewModelScope, and publishes Loading, then Success or
 * Error, on loginStatus. statusShown resets the value to null once the screen has handled it.
 */
package org.jallenia.ui.sign_in

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.jallenia.data.remote.retrofit.RetrofitInstance
import org.jallenia.data.response_and_request.login_response.LoginResponse

class SignInViewModel : ViewModel() {

    private val _loginStatus = MutableLiveData<LoginStatus>()
    val loginStatus: LiveData<LoginStatus> get() = _loginStatus

    sealed class LoginStatus {
        object Loading : LoginStatus()
        data class Success(val response: LoginResponse) : LoginStatus()
        data class Error(val message: String) : LoginStatus()
    }

    /**
     * Called once a result has been acted on, so a new view of the screen (back stack, rotation)
     * doesn't act on it again.
     */
    fun statusShown() {
        _loginStatus.value = null
    }

    fun login(email: String, password: String, sessionId: String?) {
        // Set before the coroutine starts, so observers see Loading before any result.
        _loginStatus.value = LoginStatus.Loading

        // A null sessionId is replaced before encoding, so the nested user object always carries
        // the session_id key.
        val json = Gson().toJson(
            mapOf(
                "email" to email,
                "password" to password,
                "user" to mapOf("session_id" to (sessionId ?: ""))
            )
        )

        val requestBody = RequestBody.create("application/json".toMediaTypeOrNull(), json)

        viewModelScope.launch {
            try {
                val response = RetrofitInstance.api.login(requestBody)
                // A successful response with a null body is treated as an error and reported with
                // the HTTP message.
                if (response.isSuccessful && response.body() != null) {
                    _loginStatus.value = LoginStatus.Success(response.body()!!)
                } else {
                    _loginStatus.value = LoginStatus.Error("Ошибка: ${response.message()}")
                }
            } catch (e: Exception) {
                _loginStatus.value = LoginStatus.Error("Ошибка сети: ${e.localizedMessage ?: "Неизвестная ошибка"}")
            }
        }
    }
}
