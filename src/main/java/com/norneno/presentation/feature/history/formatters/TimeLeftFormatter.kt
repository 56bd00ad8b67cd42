package com.norneno.presentation.feature.history.formatters

import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ResourceUtils

/**
 * The time left of an active order that has no running countdown, from its `minutes_to_done`:
 * "25 min"; none left, or no number, reads "Any minute now".
 */
object TimeLeftFormatter {

    fun format(minutesToDone: String?): String {
        val minutes = minutesToDone?.trim()?.toIntOrNull() ?: 0
        return if (minutes > 0) ResourceUtils.getString(R.string.history_time_left).format(minutes)
        else ResourceUtils.getString(R.string.history_time_left_soon)
    }
}
