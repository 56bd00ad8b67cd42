package com.norneno.presentation.feature.newYear

import java.util.Calendar

/**
 * The New Year season (December and January), when the settings offer the snowfall.
 */
object NewYearFeature {

    fun isEnabled(): Boolean = Calendar.getInstance().get(Calendar.MONTH).let { it == Calendar.DECEMBER || it == Calendar.JANUARY }
}
