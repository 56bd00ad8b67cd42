/*
 * Pins both directions of CodeMaskHelper: formatCode puts a dash into an eight-character code and
 * gives null for a shorter or null one, while maskCode removes the dash, accepts the undashed
 * form, and gives null when the code is too short or starts with digits.
 */
package com.norneno.presentation.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CodeMaskHelperTest {

    @Test
    fun referralCodeIsShownWithADashAndReadBackWithoutIt() {
        assertEquals("ABCD-1234", CodeMaskHelper.formatCode("ABCD1234"))
        assertNull(CodeMaskHelper.formatCode("ABC1234"))
        assertNull(CodeMaskHelper.formatCode(null))

        assertEquals("ABCD1234", CodeMaskHelper.maskCode("ABCD-1234"))
        assertEquals("ABCD1234", CodeMaskHelper.maskCode("ABCD1234"))
        assertNull(CodeMaskHelper.maskCode("ABCD123"))
        assertNull(CodeMaskHelper.maskCode("1234ABCD"))
    }
}
