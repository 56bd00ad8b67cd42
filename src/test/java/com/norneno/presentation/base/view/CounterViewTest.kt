package com.norneno.presentation.base.view

import android.view.View
import com.NorneNo.TolyattiShinsei.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CounterViewTest {

    @Test
    fun plusStopsAt99AndMinusIsReported() {
        val counter = CounterView(themedContext())
        var minus = 0
        counter.count = 98
        counter.listener = object : CounterView.CounterListener {
            override fun onPlusClicked() { counter.count++ }
            override fun onMinusClicked() { minus++ }
        }
        val plus = counter.findViewById<View>(R.id.counterPlusHorizontalContainer)

        plus.performClick()
        plus.performClick()
        counter.findViewById<View>(R.id.counterMinusHorizontalContainer).performClick()

        assertEquals(99, counter.count)
        assertEquals("99", counter.findViewById<BaseTextView>(R.id.counterCountHorizontal).text.toString())
        assertEquals(1, minus)
    }
}
