/*
 * Extension shorthands for views, most passing straight to ViewUtils, plus helpers that walk a
 * view tree, wrap a text listener and wire an IME action key. The Activity bindView returns a
 * Lazy, so the view is looked up on first access rather than at declaration. That lets it be
 * declared as a property before setContentView runs.
 */
package com.norneno.extensions

import android.app.Activity
import android.support.annotation.DimenRes
import android.support.annotation.IdRes
import android.support.annotation.StyleRes
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.norneno.utils.ViewUtils

fun <T> View.bindView(@IdRes id: Int): Lazy<T> = ViewUtils.bindView(this, id)

/**
 * The lookup runs once, on first access, with no synchronisation, so read it on the main thread
 * after the layout is set. The cast is unchecked, so a wrong type fails where the value is used.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Activity.bindView(@IdRes id: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(id) as T }

fun View.show() = ViewUtils.show(this)

fun View.hide() = ViewUtils.hide(this)

fun View.invisible() = ViewUtils.invisible(this)

fun View.setVisible(visible: Boolean) = ViewUtils.setVisible(this, visible)

fun View.hideKeyboard() = ViewUtils.hideKeyboard(this)

fun View.showKeyboard() = ViewUtils.showKeyboard(this)

fun TextView.applyTextStyle(@StyleRes style: Int) = ViewUtils.setTextStyle(this, style)

fun View.getDimen(@DimenRes res: Int): Float = resources.getDimension(res)

fun View.getDimensionPixelSize(@DimenRes res: Int): Int = resources.getDimensionPixelSize(res)

/** Enables or disables the view and everything inside it. */
fun View.setViewEnabled(enabled: Boolean) {
    isEnabled = enabled
    if (this is ViewGroup) {
        // Recurses into nested groups, so every descendant gets the same state, not only the
        // direct children.
        for (i in 0 until childCount) getChildAt(i).setViewEnabled(enabled)
    }
}

fun EditText.onTextChanged(listener: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Only the new text is passed on; a null CharSequence arrives as an empty string.
            listener(s?.toString() ?: "")
        }

        override fun afterTextChanged(s: Editable?) {}
    })
}

/** Shows the Done (or Next) key and runs the action when it is pressed. */
fun EditText.setImeAction(done: Boolean, action: () -> Unit) {
    val actionId = if (done) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
    imeOptions = actionId
    // Returns true only for the configured action, which consumes that key event; other actions go
    // on to the default handling.
    setOnEditorActionListener { _, id, _ ->
        if (id == actionId) {
            action()
            true
        } else {
            false
        }
    }
}

/**
 * For a BaseRecyclerAdapter this counts the loading row too, so it can be true with no real items.
 */
fun RecyclerView.Adapter<*>.hasItems(): Boolean = itemCount > 0
