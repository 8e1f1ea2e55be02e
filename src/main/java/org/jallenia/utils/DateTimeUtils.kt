/*
 * Formats the server's date stamps for list rows and the details header.
 */
package org.jallenia.utils

object DateTimeUtils {

    /**
     * Date and minutes of a "yyyy-MM-dd HH:mm:ss" stamp.
     */
    private val timestampWithSeconds = Regex("""(\d{4}-\d{2}-\d{2} \d{2}:\d{2}):\d{2}""")

    /**
     * "2025-08-26 12:34:56" becomes "2025-08-26 12:34". Any other text, including "", comes back
     * unchanged, so this never throws.
     */
    fun formatTimestampWithoutSeconds(value: String): String =
        timestampWithSeconds.matchEntire(value)?.groupValues?.get(1) ?: value
}
