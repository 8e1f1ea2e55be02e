package org.jallenia.ui.code.registration

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.jallenia.data.remote.retrofit.RetrofitInstance
import org.jallenia.data.response_and_request.enter_code.CodeVerificationRequest
import org.jallenia.data.response_and_request.sign_up.SignUpResponse
import org.json.JSONObject
import retrofit2.Response

/**
 * Holds no state; it sends the registration code, or asks for it again. Both go to
 * user/activation_code: a request without "code" is a resend.
 */
class CodeVerificationViewModel : ViewModel() {

    fun sendActivationCode(
        request: CodeVerificationRequest,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val json = JSONObject().apply {
            put("email", request.email)
            put("code", request.code)
        }
        send(json, onSuccess, onError) { RetrofitInstance.api.activationCode(it) }
    }

    fun resendCode(email: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        val json = JSONObject().apply {
            put("email", email)
        }
        send(json, onSuccess, onError) { RetrofitInstance.api.resendCode(it) }
    }

    /**
     * Success needs a 2xx status and response.success. The callbacks run on the main thread,
     * because viewModelScope uses the main dispatcher and Retrofit's suspend calls do not block it.
     */
    private fun send(
        json: JSONObject,
        onSuccess: () -> Unit,
        onError: (String) -> Unit,
        call: suspend (RequestBody) -> Response<SignUpResponse>
    ) {
        val requestBody = json.toString().toRequestBody(
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )

        viewModelScope.launch {
            try {
                val response = call(requestBody)
                val result = response.body()?.response
                if (response.isSuccessful && result?.success == true) {
                    onSuccess()
                } else {
                    onError(result?.message ?: response.errorBody()?.string() ?: "Ошибка: ${response.code()}")
                }
            } catch (e: Exception) {
                onError("Ошибка сети: ${e.localizedMessage ?: "Неизвестная ошибка"}")
            }
        }
    }
}
