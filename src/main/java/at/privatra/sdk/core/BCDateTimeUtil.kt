/*
 * Holds one shared date-only formatter fixed to the UTC zone and US locale.
 */
package at.privatra.sdk.core

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object BCDateTimeUtil {
    // Date-only format in UTC, e.g. 2024-05-31.
    @JvmField
    val DATE_FORMAT_SHORT_UTC = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
}
