package com.norneno.domain.utility

import java.util.Calendar

object CalendarFactory {

    /** A new Calendar set to now; callers may change it. */
    fun getInstance(): Calendar = Calendar.getInstance()
}
