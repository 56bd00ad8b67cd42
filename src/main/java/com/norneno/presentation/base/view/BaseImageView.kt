package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.PorterDuff
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/**
 * Common base of the app's image views.
 */
open class BaseImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Paints the drawable in one colour, keeping its shape.
     */
    fun setImageColor(color: Int) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
