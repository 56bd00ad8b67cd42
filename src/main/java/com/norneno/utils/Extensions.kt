package com.norneno.utils

import android.content.Context
import android.content.res.Configuration
import android.support.annotation.IntegerRes
import android.view.View
import java.text.DecimalFormat

/** "new york" becomes "New York". */
fun toTitleCase(text: String?): String =
    text?.split(" ")?.joinToString(" ") { word -> word.replaceFirstChar { it.uppercaseChar() } } ?: ""

fun Context.getLong(@IntegerRes res: Int): Long = resources.getInteger(res).toLong()

/** Configuration.SCREENLAYOUT_SIZE_*: 1 small, 2 normal, 3 large, 4 xlarge. */
fun Context.getScreenSize(): Int = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK

/** Sets the view's height in pixels. */
fun View.setScaleRatio(height: Int) {
    layoutParams.height = height
    requestLayout()
}

fun View.animateClick() {
    animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).withEndAction {
        animate().scaleX(1f).scaleY(1f).setDuration(100)
    }
}

val List<*>?.hasItems: Boolean get() = this != null && isNotEmpty()

fun Double.isFree(): Boolean = this == 0.0

fun Double.toRoundDouble(): Double = Math.round(this * 100) / 100.0

/** Whole values without decimals, others with at most two: 100.0 gives "100", 2.5 gives "2.5". */
fun formatPrice(value: Double): String = DecimalFormat("0.##").format(value)

@JvmName("formatPriceOf")
fun Double.formatPrice(): String = formatPrice(this)
