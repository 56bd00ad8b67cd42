package com.norneno.presentation.base.view.costView

import com.norneno.presentation.base.view.themedContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CostTextViewTest {

    @Test
    fun wholeAndDecimalCosts() {
        val view = CostTextView(themedContext())

        view.setCost(150.0)
        assertEquals("150", view.text.toString())
        assertEquals(150, view.costTag)

        view.setCost(2.5)
        assertEquals("2.5", view.text.toString())
        assertEquals(2.5, view.costTag)
    }

    @Test
    fun quantityFormShowsTheTotalWithAndWithoutPattern() {
        val view = CostTextView(themedContext())

        view.setQuantityCost(2.5, 3)
        assertEquals("2.5 * 3 = 7.5", view.text.toString())

        view.setStringPattern("%s pts")
        view.setQuantityCost(100.0, 2)
        assertEquals("100 * 2 = 200 pts", view.text.toString())
        view.setQuantityCost(2.5, 3)
        assertEquals("2.5 * 3 = 7.5 pts", view.text.toString())
    }
}
