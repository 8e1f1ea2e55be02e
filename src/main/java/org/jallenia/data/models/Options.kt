/*
 * Display settings nested in both NowReadNewsData and PRNewsData; implementing Serializable lets
 * Java serialization write it.
 */
package org.jallenia.data.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Options(
    @SerializedName("is_webview") val isWebview: Long,
    @SerializedName("date_text") val dateText: String,
    val style: String,
    @SerializedName("time_text") val timeText: String,
    val icons: List<String>
) : Serializable
