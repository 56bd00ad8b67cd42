/*
 * Puts the mask "[AAAA]-[0000]" (four letters, a dash, four digits) on an input and converts codes
 * to and from that dashed form.
 */
package com.norneno.presentation.utils

import android.widget.EditText

import com.redmadrobot.inputmask.MaskedTextChangedListener
import com.redmadrobot.inputmask.helper.Mask
import com.redmadrobot.inputmask.model.CaretString

/**
 * Хелпер для применения маски к коду
 */
object CodeMaskHelper {

    /**
     * This length counts the dash, so formatCode needs at least 8 raw characters.
     */
    val minLength = 9

    fun attachCodeMask(editText: EditText) {
        val listener = MaskedTextChangedListener("[AAAA]-[0000]", editText, null)
        editText.addTextChangedListener(listener)
        editText.setHint("XXXX-0000")
    }

    fun formatCode(code: String?): String? {
        return if (code == null || code.length < minLength - 1) {
            null
        } else {
            // "ABCD1234" becomes "ABCD-1234"; any characters after the eighth are kept.
            StringBuilder(code).insert(4, "-").toString()
        }
    }

    fun maskCode(code: String?): String? {
        val text = code ?: return null
        val result = Mask("[AAAA]-[0000]").apply(CaretString(text,
            text.length), true)
        return if (result.complete) {
            // extractedValue drops the literal dash, so "ABCD-1234" gives "ABCD1234". An
            // incomplete code gives null.
            result.extractedValue
        } else {
            null
        }
    }
}
