package com.norneno.domain.utility

import com.norneno.data.settings.AppDateSettings
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The app's date format; [createDefault] uses the date pattern of the saved country.
 */
class DateFormatter(pattern: String, locale: Locale) : SimpleDateFormat(pattern, locale) {

    constructor(pattern: String) : this(pattern, Locale.getDefault())

    companion object {
        fun createDefault(): DateFormatter = DateFormatter(AppDateSettings.getDatePattern())
    }
}
