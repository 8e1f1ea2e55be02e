/*
 * Holds the email and password pair posted to sign a user up.
 */
package org.jallenia.data.response_and_request.sign_up

data class SignUpRequest(
    val email: String,
    val password: String
)
