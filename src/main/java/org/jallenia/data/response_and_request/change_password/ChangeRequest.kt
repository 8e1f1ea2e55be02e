package org.jallenia.data.response_and_request.change_password

/**
 * newpassword is spelled as the JSON key of user/changepassword.
 */
data class ChangeRequest(
    val email: String,
    val newpassword: String
)
