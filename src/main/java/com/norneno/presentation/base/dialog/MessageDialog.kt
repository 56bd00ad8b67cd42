package com.norneno.presentation.base.dialog

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog

/**
 * A message with an OK button. When [cancelable] is false, back and taps outside do not close it.
 */
class MessageDialog(context: Context, message: String, cancelable: Boolean) : AlertDialog(context) {

    init {
        setMessage(message)
        setCancelable(cancelable)
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok)) { _, _ -> }
    }
}
