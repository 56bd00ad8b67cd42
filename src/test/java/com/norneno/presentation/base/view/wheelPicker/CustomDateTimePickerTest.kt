package com.norneno.presentation.base.view.wheelPicker

import com.norneno.presentation.base.view.themedContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomDateTimePickerTest {

    @Test
    fun setDateRoundTripsAndMaxYearIsTheNewestYear() {
        val picker = CustomDateTimePicker(themedContext())

        picker.setDate("1990-02-10")
        assertEquals("1990-02-10", picker.getDate())
        // Day 31 needs the day wheel rebuilt for March after February's 28 days.
        picker.setDate("1991-03-31")
        assertEquals("1991-03-31", picker.getDate())

        picker.maxYear = 2000
        assertEquals("2000", picker.getDate().substring(0, 4))
        picker.setDate("2001-05-05")
        assertEquals("2000-05-05", picker.getDate())
        picker.setDate("1900-05-05")
        assertEquals("1900-05-05", picker.getDate())
    }
}
