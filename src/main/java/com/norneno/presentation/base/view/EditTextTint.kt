/*
 * Collects a colour through a builder, then applies it to one EditText with a single tint() call.
 */
package com.norneno.presentation.base.view

import android.content.res.ColorStateList
import android.os.Build
import android.support.v4.graphics.ColorUtils
import android.support.v4.view.ViewCompat
import android.widget.EditText

/**
 * Tints an EditText's underline, selection highlight and, from API 29, its cursor.
 */
class EditTextTint private constructor(private val editText: EditText, private val color: Int) {

    fun tint() {
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(color))
        // An alpha of 0x66 makes the selection highlight a translucent form of the colour.
        editText.highlightColor = ColorUtils.setAlphaComponent(color, 0x66)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // mutate() keeps the tint off the drawable state shared with other cursors; a null
            // cursor drawable is skipped.
            editText.textCursorDrawable?.mutate()?.setTint(color)
        }
    }

    class Builder(private val editText: EditText) {
        /**
         * Stays 0, fully transparent, when setColor is never called.
         */
        private var color: Int = 0

        fun setColor(color: Int): Builder {
            this.color = color
            return this
        }

        fun build(): EditTextTint = EditTextTint(editText, color)
    }
}
