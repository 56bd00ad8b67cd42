/*
 * Contract for a text input view that also shows and hides progress. It sets, reads and clears
 * text, changes input type and spinner position, and takes click listeners.
 */
package com.norneno.presentation.base.view

import android.view.View
import com.norneno.presentation.base.view.inputView.InputType

interface TextInputView2: ViewCallbacks {

    /**
     * Fires its change event by default; setInputText defaults the other way.
     */
    fun setText(text: String, invokeEvent: Boolean = true)

    fun setInputText(text: String, invokeEvent: Boolean = false)

    fun clear()

    fun getTextValue(): String

    fun setInputViewType(viewType: InputType)

    fun setSpinnerPosition(position: Int)

    fun setOnClickListener(listener: View.OnClickListener)

    fun setClickListener(listener: View.OnClickListener?)

    fun setTextValue(text: String?, requestFocus: Boolean)

    fun setValue(value: String?, isVisible: Boolean)

}
