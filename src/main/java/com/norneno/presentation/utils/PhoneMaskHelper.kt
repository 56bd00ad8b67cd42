/*
 * Attaches a configurable phone mask to an input and checks typed numbers against the same mask,
 * then against a regex from settings. If the mask is null, attach does nothing and validation
 * returns null.
 */
package com.norneno.presentation.utils

import android.widget.EditText

import com.norneno.data.settings.AppDateSettings
import com.redmadrobot.inputmask.MaskedTextChangedListener
import com.redmadrobot.inputmask.helper.Mask
import com.redmadrobot.inputmask.model.CaretString

import java.util.regex.Pattern

/**
 * Хелпер для применения маски к телефонному номеру
 */
object PhoneMaskHelper {

    fun validatePhone(phone: String?, mask: String?): String? {
        if (mask == null || phone == null) {
            return null
        }
        // autocomplete is on, so fixed characters in the mask are filled in before completeness is
        // checked.
        val result = Mask(mask).apply(CaretString(phone, phone.length), true)
        return if (result.complete) {
            // Only parentheses and spaces are removed, so "+7 (900) 123-45-67" becomes
            // "+7900123-45-67". The regex must accept what is left.
            val phoneCopy = result.formattedText
                .string
                .replace("(", "")
                .replace(")", "")
                .replace(" ", "")
            // If no regex is configured, the whole function returns null.
            if (Pattern.compile(AppDateSettings.CurrencyProvider.getPhoneRegex(true) ?: return null)
                    .matcher(phoneCopy).matches()
            ) {
                phoneCopy
            } else {
                null
            }
        } else {
            null
        }
    }

    fun attachPhoneMask(mask: String?, editText: EditText) {
        if (mask == null) return
        val listener = MaskedTextChangedListener(mask, editText, null)
        editText.addTextChangedListener(listener)
        // For placeholder "+7 (000) 000-00-00" the hint shows as "+7 (___) ___-__-__".
        editText.setHint(listener.placeholder().replace("0", "_"))
    }
}
