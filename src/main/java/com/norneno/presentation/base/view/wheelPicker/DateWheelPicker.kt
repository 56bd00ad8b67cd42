/*
 * Shows a wheel of whole days between a minimum and a maximum instant, and reports the day the
 * user stops on. setMinDate and setMaxDate move the range ends. With updateCount true,
 * updateDateCount turns the span into a day count, and populateDates rebuilds the DateEntry list
 * and hands it to the wheel. onItemSelected maps a wheel position back to year, 0-based Calendar
 * month and day for dateListener. setDate finds a date in the list and moves the wheel to it. The
 * list stays empty until a setter runs with updateCount true.
 */
package com.norneno.presentation.base.view.wheelPicker

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import com.norneno.domain.utility.CalendarFactory
import com.norneno.domain.utility.DateFormatter
import java.util.Calendar
import java.util.Locale
import kotlin.math.ceil

class DateWheelPicker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : WheelPicker(context, attrs), WheelPicker.OnItemSelectedListener {

    private val dates = mutableListOf<DateEntry>()
    var dateListener: ((year: Int, month: Int, day: Int) -> Unit)? = null

    private var startCalendar: Calendar = CalendarFactory.getInstance()
    private var endCalendar: Calendar

    private val dateFormat: DateFormatter by lazy {
        DateFormatter("EEE dd MMM", Locale.getDefault())
    }

    /**
     * With these defaults, a start of now at 10:00 and an end a week later at 10:00 count as
     * ceil(7 days 10 hours / 1 day) = 8 days.
     */
    init {
        // By default the range ends one week from now
        endCalendar = CalendarFactory.getInstance().apply {
            timeInMillis += DateUtils.WEEK_IN_MILLIS
        }

        setOnItemSelectedListener(this)
    }

    /**
     * Passing false lets a caller set both ends and rebuild only once, by passing true on the
     * later setMaxDate call.
     */
    fun setMinDate(minMilliSeconds: Long, updateCount: Boolean) {
        startCalendar.timeInMillis = minMilliSeconds

        if (updateCount) {
            updateDateCount()
        }
    }

    fun setMaxDate(maxMilliSeconds: Long, updateCount: Boolean = true) {
        endCalendar.timeInMillis = maxMilliSeconds
        // One extra minute makes the end day count when the end is at midnight. For example, Mon
        // 10:00 to Wed 00:00 gives 2 days plus 1 minute from Mon's midnight, rounded up to 3: Mon,
        // Tue and Wed.
        endCalendar.add(Calendar.MINUTE, 1)

        if (updateCount) {
            updateDateCount()
        }
    }

    private fun updateDateCount() {
        // Number of days from the start day's midnight to the end, rounded up, so an end earlier in
        // the day than the start still counts its own day
        val startDay = startCalendar.timeInMillis - (startCalendar.get(Calendar.HOUR_OF_DAY) * 60 + startCalendar.get(Calendar.MINUTE)) * DateUtils.MINUTE_IN_MILLIS
        populateDates(ceil((endCalendar.timeInMillis - startDay).toDouble() / DateUtils.DAY_IN_MILLIS.toDouble()).toInt())
    }

    /**
     * Entries begin at the start instant's own day and step one calendar day each, so a count of 0
     * or less leaves the list empty.
     */
    private fun populateDates(count: Int) {
        val dayCalendar = CalendarFactory.getInstance().apply {
            timeInMillis = startCalendar.timeInMillis
        }

        dates.clear()

        repeat(count) {
            if (it != 0) {
                dayCalendar.add(Calendar.DATE, 1)
            }

            dates += DateEntry(
                dayCalendar.get(Calendar.YEAR),
                dayCalendar.get(Calendar.MONTH),
                dayCalendar.get(Calendar.DATE)
            )
        }

        setData(dates)
    }

    override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
        // A position outside the list, as on an empty wheel, is ignored.
        dates.getOrNull(position)?.let { dateListener?.invoke(it.year, it.month, it.day) }
    }

    fun setDate(calendar: Calendar, notify: Boolean) {
        setDate(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DATE),
            notify
        )
    }

    fun setDate(year: Int, month: Int, day: Int, notify: Boolean) {
        val date = DateEntry(year, month, day)
        selectDate(date, notify)
    }

    private fun selectDate(date: DateEntry?, notify: Boolean) {
        if (date != null) {
            // Only year, month and day are compared, since DateEntry has no equals of its own.
            val selectedPosition = dates.indexOfFirst { it.year == date.year && it.month == date.month && it.day == date.day }

            (if (selectedPosition >= 0) selectedPosition else 0).let {
                if (notify) {
                    (dates.getOrNull(it) ?: date).let { shown -> dateListener?.invoke(shown.year, shown.month, shown.day) }
                }

                selectItem(it, false)
            }
        }
    }

    fun getDate(): DateEntry? = dates.getOrNull(currentItemPosition)

    inner class DateEntry(val year: Int, val month: Int, val day: Int) {
        private val calendar by lazy {
            CalendarFactory.getInstance().apply {
                set(year, month, day)
            }
        }

        override fun toString(): String = dateFormat.format(calendar.time)
    }
}
