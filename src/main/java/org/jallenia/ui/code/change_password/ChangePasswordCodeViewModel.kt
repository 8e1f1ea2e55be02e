/*
 * Moves the change-password code request onto the IO dispatcher and returns the raw Retrofit
 * response, leaving success checks and error handling to the caller.
 */
package org.jallenia.ui.code.change_password

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import org.jallenia.data.remote.retrofit.RetrofitInstance
import org.jallenia.data.response_and_request.login_response.LoginResponse
import retrofit2.Response

class ChangePasswordCodeViewModel : ViewModel() {
    suspend fun verifyCode(jsonBody: RequestBody): Response<LoginResponse> {
        return withContext(Dispatchers.IO) {
            RetrofitInstance.api.changePasswordCode(jsonBody)
        }
    }
}
