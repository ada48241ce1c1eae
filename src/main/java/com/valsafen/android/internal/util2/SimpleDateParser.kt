package com.valsafen.android.internal.util2

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Reads a date written as yyyy-MM-dd (UTC) into a Calendar.
 */
object SimpleDateParser {
    fun parseSimpleDateStringToCalendar(date: String): Calendar {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { time = format.parse(date)!! }
    }
}
