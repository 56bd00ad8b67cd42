/*
 * Shows a wheel of five-minute times of day that lie between two instants, each measured from a
 * reference calendar. setStartMillis, setEndMillis and setReferenceCalendar change those instants.
 * remapTime then rebuilds the TimeEntry list, hands it to the wheel and tries to keep the time
 * that was selected before. Nothing is listed until remapTime runs through one of them.
 */
package com.norneno.presentation.base.view.wheelPicker

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import com.norneno.domain.utility.CalendarFactory
import com.norneno.domain.utility.DateFormatter
import java.util.Calendar
import java.util.Locale

class TimeWheelPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WheelPicker(context, attrs) {

    private val timeSlots: MutableList<TimeEntry> = mutableListOf()

    private val dateFormat: DateFormatter by lazy {
        DateFormatter("HH:mm", Locale.getDefault())
    }

    private var startCalendar: Calendar = CalendarFactory.getInstance().apply {
        add(Calendar.DATE, 1)
    }
    private var endCalendar: Calendar = CalendarFactory.getInstance()
    private var referenceCalendar: Calendar = CalendarFactory.getInstance()


    fun setStartMillis(startMillis: Long, updateCount: Boolean) {
        startCalendar.timeInMillis = startMillis

        if (updateCount) remapTime()
    }

    fun setEndMillis(endMillis: Long, updateCount: Boolean) {
        endCalendar.timeInMillis = endMillis

        if (updateCount) remapTime()
    }

    fun setReferenceCalendar(calendar: Calendar) {
        referenceCalendar = calendar
        remapTime()
    }

    // Rebuilds the list of five-minute slots (at most 288 per day)
    private fun remapTime() {
        // This is read before the list is cleared, so the same hour and minute can be selected
        // again if it is still there after the rebuild.
        val selectedTime = timeSlots.getOrNull(currentItemPosition)
        timeSlots.clear()

        // One slot is 300000 ms, which is 5 minutes. This is the index of the start slot counted
        // from the reference. If start and end are equal relative to the reference, a full day
        // is added, so the list runs to the end of the day.
        var timeStart =
            ((startCalendar.timeInMillis - referenceCalendar.timeInMillis).let { if (it == (endCalendar.timeInMillis - referenceCalendar.timeInMillis)) it + DateUtils.DAY_IN_MILLIS else it }) / 300000L
        var timeEnd = (endCalendar.timeInMillis - referenceCalendar.timeInMillis) / 300000L

        // The start is capped at 288 slots, one day, so a start a day or more past the reference
        // still ends the list at 23:55.
        if (timeStart > 288L) {
            timeStart = 288L
        }
        if (timeEnd <= 0) {
            timeEnd = 0
        }

        var slot = timeEnd

        // Listing begins one slot after the end offset, except at offset 0, where 00:00 itself is
        // kept. For example, a reference at midnight, an end of 09:00 and a start of 18:00 give
        // offsets 108 and 216, and the list runs from 09:05 to 17:55.
        if (slot != 0L) slot += 1L

        // A start offset at or below the first slot leaves the list empty.
        while (slot < timeStart) {
            val h: Long = ((slot * 300000L) / DateUtils.MINUTE_IN_MILLIS) / 60
            val m: Long = ((slot * 300000L) / DateUtils.MINUTE_IN_MILLIS) % 60
            if (h >= 24) {
                break
            }
            timeSlots += TimeEntry(h.toInt(), m.toInt())
            slot++
        }

        setData(timeSlots)
        selectTime(selectedTime)
    }

    fun setTime(hours: Int, minutes: Int) {
        selectTime(TimeEntry(hours, minutes))
    }

    private fun selectTime(time: TimeEntry?) {
        time?.let {
            var selectedPosition = -1
            timeSlots.forEachIndexed { index, timeEntry ->
                if (timeEntry.hours == time.hours && timeEntry.minutes == time.minutes) selectedPosition =
                    index
            }
            // A time that is not in the list, or an empty list, selects position 0.
            selectItem((if (selectedPosition >= 0) selectedPosition else 0), false)
        }
    }

    fun getTime(): TimeEntry? = timeSlots.getOrNull(currentItemPosition)


    inner class TimeEntry(var hours: Int, var minutes: Int) {

        private val calendar: Calendar by lazy {
            CalendarFactory.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, hours)
                set(Calendar.MINUTE, minutes)
            }
        }

        override fun toString(): String = dateFormat.format(calendar.time)
    }
}
