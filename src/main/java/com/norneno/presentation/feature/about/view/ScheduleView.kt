/*
 * Shows one weekday row of a schedule: a localized day name and that day's working hours. bindDay
 * turns a zero-based position into a day name through a shared Calendar and writes the period
 * text, and hideDivider removes the separator line.
 */
package com.norneno.presentation.feature.about.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.domain.utility.CalendarFactory
import com.norneno.utils.ResourceUtils
import com.norneno.extensions.bindView
import com.norneno.utils.ViewUtils.hide
import java.util.Calendar
import java.util.Locale

class ScheduleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), DividerHost {

    private val dayTextView: TextView by bindView(R.id.about_week_day)
    private val workTimeTextView: TextView by bindView(R.id.about_work_time)
    private val dividerView: View by bindView(R.id.about_divider)
    /**
     * Created once per view and reused, so bindDay only changes its day-of-week field before
     * reading the name.
     */
    private val calendar: Calendar by lazy { CalendarFactory.getInstance() }

    fun bindDay(position: Int, day: TimePeriod) {
        //Using Calendar.DAY_OF_WEEK only to get calendar name, Monday = 2
        calendar.set(Calendar.DAY_OF_WEEK, position + 2)
        val dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).capitalize()
        dayTextView.text = dayName

        // A period whose trimmed text is exactly "-" is shown as the day-off string instead.
        val timeText = day.toString().trim().let { if (it == "-") ResourceUtils.getString(R.string.about_day_off) else it }
        workTimeTextView.text = timeText
    }

    override fun hideDivider() = hide(dividerView)
}
