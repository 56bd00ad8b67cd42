package com.norneno.utils

import android.support.annotation.DimenRes
import android.support.annotation.StringRes
import com.norneno.common.Bootstrap

/** Resources of the application context, for code that holds no Context. */
object ResourceUtils {

    private val resources get() = Bootstrap.getInstance().application.resources

    fun getString(@StringRes res: Int): String = resources.getString(res)

    fun getDimenPx(@DimenRes res: Int): Int = resources.getDimensionPixelSize(res)
}
