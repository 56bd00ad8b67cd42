package com.norneno.presentation.base.view.pinCode

import com.norneno.presentation.base.view.themedContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PinEntryEditTextTest {

    @Test
    fun typingFillsCellsAndBackspaceClearsTheLastOne() {
        val pin = PinEntryEditText(themedContext())
        val reported = mutableListOf<String>()
        pin.setPinCodeListener { reported += it }

        pin.text!!.append("1")
        pin.text!!.append("2")
        pin.text!!.append("3")
        assertEquals(listOf("1", "12", "123"), reported)
        assertEquals("123", pin.pinCode)

        // The cursor sits on the empty fourth cell; backspace clears the third digit.
        pin.text!!.delete(2, 3)
        assertEquals("12", pin.pinCode)
        pin.text!!.append("7")
        assertEquals("127", pin.pinCode)
    }
}
