/*
 * Shows a date as three wheels (day, month, year) and converts between the wheels and a
 * "yyyy-MM-dd" string or the app's locale date pattern. The wheel positions hold the chosen date,
 * and the day, month and year lists hold what each wheel shows. The init block fills years, then
 * months, then days. Days must come last because they are built from the year and month already
 * selected. The month and year wheels share one listener that rebuilds the day list. setDate
 * pushes a parsed date onto the wheels, and getDate and getFormattedDate read the positions back.
 */
package com.norneno.presentation.base.view.wheelPicker

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.NorneNo.TolyattiShinsei.R
import com.NorneNo.TolyattiShinsei.R.id.customDateTimeDay
import com.NorneNo.TolyattiShinsei.R.id.customDateTimeMonth
import com.NorneNo.TolyattiShinsei.R.id.customDateTimeYear
import com.norneno.data.settings.AppDateSettings
import com.norneno.domain.logging.ErrorLogger
import java.text.DateFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CustomDateTimePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val datePattern by lazy { AppDateSettings.getDatePattern() }
    /**
     * Display format built from the pattern in AppDateSettings; serverDateFormat is the fixed
     * exchange format used by setDate and formatServerDate.
     */
    private val locationDateFormat by lazy { SimpleDateFormat(datePattern, Locale.getDefault()) }
    private val serverDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }
    private val calendar: Calendar by lazy { Calendar.getInstance() }

    private val days = mutableListOf<Int>()
    private val months = mutableListOf<String>()
    private val years = mutableListOf<Int>()
    /**
     * Last item passed to the listener, as a string, so that a repeated selection of the same item
     * is skipped.
     */
    private var selectedDate: String = ""

    private val onItemSelectedListener = object : WheelPicker.OnItemSelectedListener {
        override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
            if (selectedDate == data) return

            // Rebuilds the day list for the year and month now on the wheels, so February shows
            // 28 or 29 days.
            populateDays()
            selectedDate = data as? String ?: ""
        }
    }

    init {
        inflate(context, R.layout.custom_date_time_wheel_picker, this)
        populateYears()
        populateMonths()
        populateDays()
        findViewById<WheelPicker>(customDateTimeMonth).setOnItemSelectedListener(onItemSelectedListener)
        findViewById<WheelPicker>(customDateTimeYear).setOnItemSelectedListener(onItemSelectedListener)
    }

    /**
     * The day list always starts at 1, so position 0 is day 1 and position 4 is day 5.
     */
    private val currentDay
        get() = findViewById<WheelPicker>(customDateTimeDay).run {
            currentItemPosition + 1
        }

    /**
     * Uses the actual month length, so year 2023 with month position 1 (February) gives the days 1
     * to 28.
     */
    private fun populateDays() {
        days.clear()
        val calendar = Calendar.getInstance()
        calendar.set(currentYear, currentMonth, 1)
        val last = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        (1..last).forEach {
            days.add(it)
        }
        findViewById<WheelPicker>(customDateTimeDay).setData(days)
    }

    private fun selectDay(day: Int) {
        val index = days.indexOf(day)
        if (index >= 0) {
            findViewById<WheelPicker>(customDateTimeDay).selectItem(index, false)
        }
    }

    /**
     * The zero-based position matches Calendar.MONTH, because the month list starts at January.
     */
    private val currentMonth
        get() = findViewById<WheelPicker>(customDateTimeMonth).run {
            currentItemPosition
        }

    private fun populateMonths() {
        months.clear()
        // DateFormatSymbols returns a 13th, empty month name
        months.addAll(DateFormatSymbols().months.filter { it.isNotEmpty() })
        findViewById<WheelPicker>(customDateTimeMonth).setData(months)
        // Starts the month wheel on today's month, read from the lazily created shared calendar.
        calendar.get(Calendar.MONTH).apply {
            findViewById<WheelPicker>(customDateTimeMonth).selectItem(this, false)
        }
    }

    private fun selectMonth(month: Int) {
        months.getOrNull(month)?.also {
            findViewById<WheelPicker>(customDateTimeMonth).selectItem(month, false)
        }
    }

    /**
     * Maps the wheel position back to a year, since the year list does not start at zero.
     */
    private val currentYear
        get() = findViewById<WheelPicker>(customDateTimeYear).run {
            years[currentItemPosition]
        }

    // 0 means the current year
    var maxYear: Int = 0
        set(value) {
            field = value
            populateYears()
        }

    private fun populateYears() {
        years.clear()
        // The wheel holds last and the 100 years before it. With maxYear 0 in 2024 it shows 1924
        // to 2024.
        val last = if (maxYear == 0) calendar.get(Calendar.YEAR) else maxYear
        (last - 100..last).forEach { years.add(it) }
        findViewById<WheelPicker>(customDateTimeYear).setData(years)
        // The newest year, the last entry, starts selected.
        findViewById<WheelPicker>(customDateTimeYear).selectItem(years.size - 1, false)
    }

    private fun selectYear(year: Int) {
        val index = years.indexOf(year)
        if (index >= 0) {
            findViewById<WheelPicker>(customDateTimeYear).selectItem(index, false)
        }
    }

    /**
     * A null string does nothing. On a parse error, nothing is selected and the error is logged. A
     * year or day missing from its list leaves that wheel where it was.
     */
    fun setDate(dateString: String?) {
        try {
            if (dateString == null) return
            val calendar = Calendar.getInstance()
            calendar.time = serverDateFormat.parse(dateString)
            selectYear(calendar.get(Calendar.YEAR))
            selectMonth(calendar.get(Calendar.MONTH))
            // Selecting without animation tells no listener, so the days are rebuilt here.
            populateDays()
            selectDay(calendar.get(Calendar.DAY_OF_MONTH))
        } catch (e: Exception) {
            ErrorLogger.logError(e)
        }
    }

    /**
     * Turns "2024-03-05" into the locale pattern. Any failure, null input included, is logged and
     * gives an empty string.
     */
    fun formatServerDate(date: String?): String {
        return try {
            val calendar = Calendar.getInstance()
            calendar.time = serverDateFormat.parse(date)
            locationDateFormat.format(calendar.time)
        } catch (e: Exception) {
            ErrorLogger.logError(e)
            ""
        }
    }

    fun getDate(): String {
        val year = currentYear
        // Pads to two digits, so month position 2 and day 5 give "2024-03-05".
        val month = String.format("%02d", currentMonth + 1)
        val day = String.format("%02d", currentDay)
        return "$year-$month-$day"
    }

    fun getFormattedDate(): String {
        val calendar = Calendar.getInstance()
        // Only the date fields are set, so the time fields keep the current time from getInstance.
        calendar.set(currentYear, currentMonth, currentDay)
        return try {
            locationDateFormat.format(calendar.time)
        } catch (e: ParseException) {
            ErrorLogger.logError(e)
            ""
        }
    }
}
