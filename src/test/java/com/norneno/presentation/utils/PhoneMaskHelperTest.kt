/*
 * Checks PhoneMaskHelper against a Russian country saved through AppDateSettings. validatePhone
 * turns typed digits into the stored rule's format or returns null, and attachPhoneMask formats an
 * EditText while the user types. setUp initialises Bootstrap with the application before saving
 * the country, and a test may replace that country through saveCountry.
 */
package com.norneno.presentation.utils

import android.widget.EditText
import com.norneno.common.Bootstrap
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.Format
import com.norneno.data.dto.locations.PhoneRule
import com.norneno.data.settings.AppDateSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PhoneMaskHelperTest {

    private val mask = "+7 ([000]) [000]-[00]-[00]"

    @Before
    fun setUp() {
        Bootstrap.getInstance().init(RuntimeEnvironment.getApplication())
        saveCountry(PhoneRule("([000]) [000]-[00]-[00]", mask, "+7", null, "\\+79\\d{5}-\\d{2}-\\d{2}"))
    }

    private fun saveCountry(rule: PhoneRule?) =
        AppDateSettings.saveCountry(Country("Russia", "ru", null, null, Format(null), rule, null))

    @Test
    fun validatePhoneFormatsACompleteNumberAndRejectsShortForeignOrUncheckableOnes() {
        // Brackets and spaces go, dashes stay; a typed "+7" is taken as the mask's own prefix.
        assertEquals("+7999123-45-67", PhoneMaskHelper.validatePhone("9991234567", mask))
        assertEquals("+7999123-45-67", PhoneMaskHelper.validatePhone("+7 999 123 45 67", mask))
        // Six digits cannot fill the mask's ten digit slots.
        assertNull(PhoneMaskHelper.validatePhone("999123", mask))
        // The ten digits fill the mask, but the saved pattern requires a 9 right after +7.
        assertNull(PhoneMaskHelper.validatePhone("8001234567", mask))
        assertNull(PhoneMaskHelper.validatePhone(null, mask))
        assertNull(PhoneMaskHelper.validatePhone("9991234567", null))
        saveCountry(null)
        // Without a stored rule, the same number that passed above is refused.
        assertNull(PhoneMaskHelper.validatePhone("9991234567", mask))
    }

    @Test
    fun attachedMaskFormatsDigitsAsTheyAreTypedAndShowsThePlaceholderHint() {
        val editText = EditText(RuntimeEnvironment.getApplication())
        PhoneMaskHelper.attachPhoneMask(mask, editText)
        // Each digit slot shows as an underscore in the hint.
        assertEquals("+7 (___) ___-__-__", editText.hint.toString())

        "999123".forEach { editText.text.insert(editText.selectionEnd, it.toString()) }
        // The dash after 123 is added before the next digit is typed.
        assertEquals("+7 (999) 123-", editText.text.toString())
        "x4567".forEach { editText.text.insert(editText.selectionEnd, it.toString()) }
        // The letter x fits no digit slot, so it is dropped.
        assertEquals("+7 (999) 123-45-67", editText.text.toString())
        assertEquals(editText.text.length, editText.selectionEnd)
    }
}
