package com.norneno.extensions

import android.support.annotation.DrawableRes
import android.support.annotation.StyleRes
import com.NorneNo.TolyattiShinsei.R

/** The status-change icon that shows on the background of the theme [themeId]. */
@DrawableRes
fun getIconResId(@StyleRes themeId: Int): Int =
        if (themeId == R.style.DarkTheme) R.drawable.ic_status_dark else R.drawable.ic_status_light
