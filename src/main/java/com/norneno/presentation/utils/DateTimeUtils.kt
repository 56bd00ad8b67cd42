/*
 * Splits a span of seconds into days, hours, minutes and seconds, and classifies when the span
 * ends relative to the calendar day of a start moment. All five values go to a callback.
 * splitDateDifference turns two instants into whole seconds and hands them to splitTimeDifference.
 * That method first reads how many seconds remain until the end of the start day.
 */
package com.norneno.presentation.utils

import com.norneno.domain.utility.CalendarFactory
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

object DateTimeUtils {
    fun splitDateDifference(
        toDate: Date,
        fromDate: Calendar = CalendarFactory.getInstance(),
        action: (mode: Int, days: Int, hours: Int, minutes: Int, seconds: Int) -> Unit
    ) {
        val diff = toDate.time - fromDate.time.time
        // Integer division drops the millisecond remainder, so a gap of 1999 ms counts as 1
        // second.
        splitTimeDifference(diff / 1000L, fromDate, action)
    }

    fun splitTimeDifference(
        totalSeconds: Long,
        fromDate: Calendar = CalendarFactory.getInstance(),
        action: (mode: Int, days: Int, hours: Int, minutes: Int, seconds: Int) -> Unit
    ) {
        val secondsToday: Long = getSecondsToEndOfDay(fromDate)

        // 0: today, 1: tomorrow, 2: the day after tomorrow, 3: later
        val mode = when {
            // Example: with 3600 seconds left today, 5000 total falls in [3600, 90000) and gives
            // mode 1.
            totalSeconds < secondsToday -> 0
            totalSeconds in secondsToday until secondsToday + 86400 -> 1
            totalSeconds in (secondsToday + 86400) until (secondsToday + 86400 * 2) -> 2
            else -> 3
        }

        // Each unit subtracts the next larger whole unit. For example, 90061 s gives days 1, hours
        // 25-24=1, minutes 1501-1500=1 and seconds 90061-90060=1.
        val days = TimeUnit.SECONDS.toDays(totalSeconds)
        val hours = TimeUnit.SECONDS.toHours(totalSeconds) - days * 24
        val minutes = TimeUnit.SECONDS.toMinutes(totalSeconds) - TimeUnit.SECONDS.toHours(totalSeconds) * 60
        val seconds = TimeUnit.SECONDS.toSeconds(totalSeconds) - TimeUnit.SECONDS.toMinutes(totalSeconds) * 60

        action(mode, days.toInt(), hours.toInt(), minutes.toInt(), seconds.toInt())
    }

    private fun getSecondsToEndOfDay(calendar: Calendar): Long {
        val instant: Long = calendar.timeInMillis
        // Moves the passed Calendar itself to 23:59:59.999 of its day, so the caller's Calendar is
        // left changed; the gap is rounded to whole seconds.
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        return Math.round((calendar.timeInMillis - instant).toFloat() / 1000L).toLong()
    }
}
