/*
 * Wraps the auth endpoints for coroutine callers, switching to Dispatchers.IO for the whole call.
 * Each method builds a JSON string from its request object, wraps it as a RequestBody and sends
 * it. Every outcome becomes a Result<String>. HTTP success gives the server's message or a fixed
 * Russian default. An HTTP error gives a failure carrying the raw error body. Any thrown
 * exception, such as a network or parsing error, is returned as a failure instead of propagating.
 * Only register adds the stored session id.
 */
package org.jallenia.data.repository

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.jallenia.data.remote.api.JalleniaApiService
import org.jallenia.data.response_and_request.change_password.ChangeRequest
import org.jallenia.data.response_and_request.sign_up.SignUpRequest
import org.jallenia.utils.pref.PreferenceHelper
import org.json.JSONObject

class AuthRepository(
    private val preferenceHelper: PreferenceHelper,
    private val api: JalleniaApiService
) {

    suspend fun register(request: SignUpRequest): Result<String> = withContext(Dispatchers.IO) {
        try {
            val sessionId = preferenceHelper.getSessionId()
            Log.d("AuthRepository", "Session ID: $sessionId")

            val json = JSONObject().apply {
                put("email", request.email)
                put("password", request.password)
                put("user", JSONObject().apply {
                    // A null session id is sent as an empty string, so the nested user object
                    // always has the key.
                    put("session_id", sessionId ?: "")
                })
            }.toString()

            // The body is built from this string, while the masked copy below parses it into a new
            // JSONObject, so the request still carries the real password.
            val requestBody = json.toRequestBody(
                "application/json; charset=utf-8".toMediaTypeOrNull()
            )

            // The password is masked so it never reaches the log
            val loggedJson = JSONObject(json).apply { put("password", "***") }
            Log.d("AuthRepository", "Request JSON: $loggedJson")

            val response = api.register(requestBody)

            if (response.isSuccessful) {
                // Example: a 200 reply with no body, or a body without a message, yields
                // Result.success("Успех").
                val responseMessage = response.body()?.response?.message ?: "Успех"
                Log.d("AuthRepository", "Response Success: $responseMessage")
                Result.success(responseMessage)
            } else {
                // string() consumes the error stream, so it is read once; a null error body shows
                // as "null" in the failure text.
                val errorMsg = response.errorBody()?.string()
                Log.e("AuthRepository", "Response Error: $errorMsg")
                Result.failure(Exception("Ошибка регистрации: $errorMsg"))
            }
        } catch (e: Exception) {
            Log.e("AuthRepository", "Exception: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Same flow as register, but with no session id and no logging; the new password goes under
     * the key "newpassword".
     */
    suspend fun changePassword(request: ChangeRequest): Result<String> = withContext(Dispatchers.IO) {
        try {
            val json = JSONObject().apply {
                put("email", request.email)
                put("newpassword", request.newpassword)
            }.toString()

            val requestBody = json.toRequestBody(
                "application/json; charset=utf-8".toMediaTypeOrNull()
            )

            val response = api.changePassword(requestBody)

            if (response.isSuccessful) {
                val responseMessage = response.body()?.response?.message ?: "Пароль успешно изменен"
                Result.success(responseMessage)
            } else {
                val errorMsg = response.errorBody()?.string()
                Result.failure(Exception("Ошибка смены пароля: $errorMsg"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
