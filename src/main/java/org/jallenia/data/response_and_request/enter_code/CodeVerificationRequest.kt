package org.jallenia.data.response_and_request.enter_code

/**
 * Gson writes it as-is, so the property names are the JSON keys "email" and "code".
 */
data class CodeVerificationRequest(
    val email: String,
    val code: String
)
