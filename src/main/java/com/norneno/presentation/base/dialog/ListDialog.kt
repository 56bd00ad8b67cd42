package com.norneno.presentation.base.dialog

import android.content.Context
import android.support.v7.app.AlertDialog

/**
 * A titled list of [items]; a tap reports the item's index and closes the dialog.
 */
class ListDialog(private val context: Context, private val items: List<String>, private val title: String) {

    private var itemClickListener: ((Int) -> Unit)? = null

    fun setItemClickListener(listener: (Int) -> Unit) {
        itemClickListener = listener
    }

    fun show() {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setItems(items.toTypedArray()) { _, which -> itemClickListener?.invoke(which) }
            .show()
    }
}
