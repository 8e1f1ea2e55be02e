/*
 * Maps two JSON keys to Token fields through Gson; being Serializable allows Java serialization.
 */
package org.jallenia.data.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Token(
    @SerializedName("ao_li_datetime") val aoLiDatetime: Long,
    @SerializedName("ao_li") val aoLi: String
) : Serializable
