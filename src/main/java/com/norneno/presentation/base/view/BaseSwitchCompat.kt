package com.norneno.presentation.base.view

import android.content.Context
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet

/**
 * Common base of the app's switches.
 */
open class BaseSwitchCompat @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.support.v7.appcompat.R.attr.switchStyle
) : SwitchCompat(context, attrs, defStyleAttr)
