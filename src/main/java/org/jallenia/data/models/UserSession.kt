/*
 * Pairs a Token with an optional session id; serializing it also needs Token to be Serializable.
 */
package org.jallenia.data.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserSession(
    val token: Token,
    @SerializedName("session_id") val sessionId: String?
) : Serializable
