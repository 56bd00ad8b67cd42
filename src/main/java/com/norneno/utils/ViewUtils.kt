/*
 * Helpers that act on one view at a time: a lazy lookup by id, visibility, text appearance, text
 * with the cursor at its end, the soft keyboard, the selected state and a length limit on input.
 */
package com.norneno.utils

import android.content.Context
import android.support.annotation.IdRes
import android.support.annotation.StyleRes
import android.support.v4.widget.TextViewCompat
import android.text.InputFilter
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

object ViewUtils {

    /** The view is looked up on first use; T may be an interface the view implements. */
    @Suppress("UNCHECKED_CAST")
    fun <T> bindView(view: View, @IdRes id: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { view.findViewById<View>(id) as T }

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    /**
     * GONE also frees the view's space in the layout; invisible() hides the view but keeps its
     * space.
     */
    fun hide(view: View) {
        view.visibility = View.GONE
    }

    fun invisible(view: View) {
        view.visibility = View.INVISIBLE
    }

    fun setVisible(view: View, visible: Boolean) {
        if (visible) show(view) else hide(view)
    }

    /** A style of 0 leaves the text as it is. */
    fun setTextStyle(textView: TextView, @StyleRes style: Int) {
        if (style != 0) TextViewCompat.setTextAppearance(textView, style)
    }

    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden through the view's window token, so the view must be attached to
        // a window.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(view: View) {
        // Focus comes first because the soft input is shown for the focused view; SHOW_IMPLICIT
        // asks for it as though the user had not requested it directly.
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Sets the text and puts the cursor at its end. */
    fun setText(editText: EditText, text: String) {
        editText.setText(text)
        // The selection is set after the text: for "abc" the cursor goes to 3.
        editText.setSelection(editText.text.length)
    }

    fun toggle(view: View) {
        // Flips the selected state, which drives state_selected in drawables and colour lists.
        view.isSelected = !view.isSelected
    }

    fun invalidate(view: View) {
        view.invalidate()
    }

    fun setMaxLength(editText: EditText, maxLength: Int) {
        // Replaces every filter already set with this one length filter.
        editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
    }
}
