/*
 * Pins how DateTimeUtils splits a span of seconds, or the span between two dates, into a mode plus
 * days, hours, minutes and seconds, measured from a fixed 22:00 UTC start.
 */
package com.norneno.presentation.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar
import java.util.TimeZone

class DateTimeUtilsTest {

    /** 22:00:00.000, two hours before the end of the day. */
    private fun tenPm(): Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        clear()
        set(2024, Calendar.MARCH, 10, 22, 0, 0)
    }

    private fun split(seconds: Long): List<Int> {
        var parts = emptyList<Int>()
        DateTimeUtils.splitTimeDifference(seconds, tenPm()) { mode, d, h, m, s -> parts = listOf(mode, d, h, m, s) }
        return parts
    }

    @Test
    fun modeCountsDaysFromTheEndOfTodayAndTheRestSplitsIntoUnits() {
        // With 7200 s left in the day, mode counts the midnights reached: 7199 s reaches none (0),
        // 7200 s the first (1), 93600 s = 26 h the second (2), 180000 s = 50 h the third (3); days
        // is whole 86400 s units.
        assertEquals(listOf(0, 0, 1, 59, 59), split(7199))
        assertEquals(listOf(1, 0, 2, 0, 0), split(7200))
        assertEquals(listOf(1, 1, 1, 1, 1), split(90061))
        assertEquals(listOf(2, 1, 2, 0, 0), split(93600))
        assertEquals(listOf(3, 2, 2, 0, 0), split(180000))
    }

    @Test
    fun dateDifferenceDropsMillisecondsAndAPastDateIsToday() {
        var parts = emptyList<Int>()
        val from = tenPm()
        // 90061_999 ms gives the same parts as 90061 s, so the extra 999 ms are dropped.
        val to = java.util.Date(from.timeInMillis + 90061_999L)
        DateTimeUtils.splitDateDifference(to, from) { mode, d, h, m, s -> parts = listOf(mode, d, h, m, s) }
        assertEquals(listOf(1, 1, 1, 1, 1), parts)

        val past = java.util.Date(tenPm().timeInMillis - 60_000L)
        DateTimeUtils.splitDateDifference(past, tenPm()) { mode, _, _, m, _ -> parts = listOf(mode, m) }
        // A date one minute in the past gives mode 0 and a negative minute.
        assertEquals(listOf(0, -1), parts)
    }
}
