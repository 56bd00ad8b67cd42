package com.norneno.presentation.base.view

import android.content.Context
import android.support.v7.widget.Toolbar
import android.util.AttributeSet

/**
 * Common base of the screens' toolbars.
 */
open class BaseToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.support.v7.appcompat.R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr)
