package org.jallenia.data.response_and_request.sign_up

/**
 * Answer of registration, activation, code resend and password change. Gson leaves response null
 * when the key is absent.
 */
data class SignUpResponse(
    val response: SignUpResult?
)

data class SignUpResult(
    val success: Boolean,
    val message: String?
)
