package com.norneno.utils

import android.content.Context
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.View
import com.norneno.presentation.base.dialog.DialogBuilder
import com.norneno.presentation.base.dialog.positiveButton

/**
 * For callers that hold the Context as an argument rather than a receiver.
 */
object DialogUtils {

    fun showDialog(context: Context, message: String, build: DialogBuilder.() -> Unit) = context.showDialog(message, build)

    fun showDialog(context: Context, @StringRes messageRes: Int, build: DialogBuilder.() -> Unit) = context.showDialog(messageRes, build)
}

/**
 * Shows [message] with the buttons that [build] adds.
 */
fun Context.showDialog(message: String, build: DialogBuilder.() -> Unit) {
    DialogBuilder(this).apply(build).applyTo(AlertDialog.Builder(this).setMessage(message)).show()
}

fun Context.showDialog(@StringRes messageRes: Int, build: DialogBuilder.() -> Unit) = showDialog(getString(messageRes), build)

fun Context.showConfirmDialog(message: String, build: DialogBuilder.() -> Unit) = showDialog(message, build)

fun Context.showConfirmDialog(@StringRes messageRes: Int, build: DialogBuilder.() -> Unit) = showDialog(messageRes, build)

/**
 * Shows the message with one OK button that runs [onClose]. Nothing is shown once the fragment
 * has left its activity.
 */
fun Fragment.showMessageDialog(@StringRes messageRes: Int, onClose: () -> Unit) {
    context?.showDialog(messageRes) { positiveButton(action = onClose) }
}

/**
 * Builds, without showing, a dialog headed by [message] that holds [view].
 */
fun Context.createDialog(message: String, view: View, build: DialogBuilder.() -> Unit = {}): AlertDialog =
    DialogBuilder(this).apply(build).applyTo(AlertDialog.Builder(this).setTitle(message).setView(view)).create()

fun Context.createViewDialog(dialogViews: View, message: String, actionsFactory: DialogBuilder.() -> Unit): AlertDialog =
    createDialog(message, dialogViews, actionsFactory)
