package com.norneno.presentation.base.dialog

import android.content.Context
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import com.norneno.data.dto.DialogModel

/**
 * Receiver of the dialog DSL: holds the positive and negative button of one AlertDialog. A button
 * runs its action, and the AlertDialog dismisses itself after the click.
 */
class DialogBuilder(val dialogContext: Context) {

    var positiveModel: DialogModel? = null
    var negativeModel: DialogModel? = null

    fun applyTo(builder: AlertDialog.Builder): AlertDialog.Builder {
        positiveModel?.let { model -> builder.setPositiveButton(model.title) { _, _ -> model.clickListener?.invoke() } }
        negativeModel?.let { model -> builder.setNegativeButton(model.title) { _, _ -> model.clickListener?.invoke() } }
        return builder
    }
}

fun DialogBuilder.positiveButton(@StringRes textRes: Int = android.R.string.ok, action: () -> Unit) {
    positiveModel = DialogModel(dialogContext.getString(textRes), action)
}

fun DialogBuilder.negativeButton(action: () -> Unit) {
    negativeModel = DialogModel(dialogContext.getString(android.R.string.cancel), action)
}
