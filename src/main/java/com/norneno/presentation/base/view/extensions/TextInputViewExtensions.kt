package com.norneno.presentation.base.view.extensions

import android.view.View
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.presentation.base.view.inputView.TextInputView

/**
 * Shows a helper message under the field; null or empty hides it.
 */
fun TextInputView.showMessage(message: String?) {
    val messageView = findViewById<TextView>(R.id.text_input_message)
    messageView.text = message
    messageView.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
}
