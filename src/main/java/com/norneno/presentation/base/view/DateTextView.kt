/*
 * Date-only text view, where setDate renders a Date with the default DateFormatter.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import com.norneno.domain.utility.DateFormatter
import java.util.Date

class DateTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTextView(context, attrs, defStyleAttr) {

    fun setDate(date: Date) {
        // createDefault runs on every call rather than being kept in a field.
        text = DateFormatter.createDefault().format(date)
    }
}
