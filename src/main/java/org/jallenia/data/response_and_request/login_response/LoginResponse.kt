package org.jallenia.data.response_and_request.login_response

/**
 * Answer of user/login and user/changepassword_code. Only a true response.success means the user
 * is signed in; user.id is then stored as the user id.
 */
data class LoginResponse(
    val response: LoginResult,
    val user: LoginUser
)

data class LoginResult(
    val success: Boolean,
    val message: String
)

data class LoginUser(
    val id: String
)
