/*
 * Stand-in for redmadrobot input-mask 3.x (com.redmadrobot:inputmask), which is not served here.
 * A small working replacement with only the members the app calls.
 */
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.redmadrobot.inputmask.helper.Mask
import com.redmadrobot.inputmask.model.CaretString

/** Formats the field's text with the mask as the user types. */
class MaskedTextChangedListener(format: String, private val field: EditText, private val listener: ValueListener?) : TextWatcher {

    interface ValueListener {
        fun onTextChanged(maskFilled: Boolean, extractedValue: String)
    }

    private val mask = Mask(format)
    private var caretPosition = 0
    private var deleting = false
    private var editing = false

    fun placeholder(): String = mask.placeholder()

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        deleting = before > 0 && count == 0
        caretPosition = if (deleting) start else start + count
    }

    override fun afterTextChanged(s: Editable?) {
        if (editing) return
        editing = true
        // While deleting, the fixed characters after the cursor are not added back.
        val result = mask.apply(CaretString(s?.toString() ?: "", caretPosition), !deleting)
        field.setText(result.formattedText.string)
        field.setSelection(result.formattedText.caretPosition)
        editing = false
        listener?.onTextChanged(result.complete, result.extractedValue)
    }
}
