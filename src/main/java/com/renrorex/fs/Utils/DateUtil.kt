/*
 * Formats epoch milliseconds in UTC with the caller's pattern and the device's default locale, and
 * gives the current epoch milliseconds as a decimal string.
 */
package com.renrorex.fs.Utils

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object DateUtil {

    fun mills2StringUTC(millis: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(millis)

    /**
     * The current UTC time in milliseconds, as text.
     */
    fun getUTCTimeStr(): String = System.currentTimeMillis().toString()
}
