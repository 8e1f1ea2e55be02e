/*
 * Holds one advertisement record where every field, even dates, priority and show limits, stays
 * text, so callers must parse values themselves.
 */
package org.jallenia.data.models

import java.io.Serializable

/**
 * Being a data class, equality and copy cover all fields; Serializable allows Java serialization
 * of whole records.
 */
data class Ad(
        val id: String,
        val name: String,
        val title: String,
        val title_color: String,
        val bg_color: String,
        val url: String,
        val customer: String,
        val company: String,
        val phone: String,
        val email: String,
        val date: String,
        val date_up: String,
        val date_day: String,
        val start_date: String,
        val till_date: String,
        val status: String,
        val priority: String,
        val max_show: String,
        val target: String,
        val target_type: String,
        val apps: String,
        val projects: String,
        val unwrap: String,
        val pid: String,
        val nid: String,
        val ts: String,
        val imgurl: String
): Serializable
