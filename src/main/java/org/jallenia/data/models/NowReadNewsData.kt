/*
 * Holds one news entry as Gson maps it from JSON, nested Options included;
 * NowReadNewsDataList.news carries a list of these.
 */
package org.jallenia.data.models

import com.google.gson.annotations.SerializedName

data class NowReadNewsData(
    val project: String?,
    val id: String?,
    val oid: String?,
    val title: String?,
    val imgurl: String?,
    val photo0: String?,
    val photo1: String?,
    val catmain: String?,
    val cat: String?,
    @SerializedName("nowread:position")
    val nowreadPosition: String?,
    val date: String?,
    val checkbox: String?,
    val keyword: String?,
    @SerializedName("pay_status")
    val payStatus: Long?,
    @SerializedName("closed_text")
    val closedText: Long?,
    val timestamp: String?,
    val online: Long?,
    val url: String?,
    val options: Options?
)
