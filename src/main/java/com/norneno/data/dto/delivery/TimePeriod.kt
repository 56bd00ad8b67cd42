/*
 * Wraps one delivery time window string and parses its bounds lazily through TimeParser.
 */
package com.norneno.data.dto.delivery

import com.norneno.domain.utility.TimeParser
import java.io.Serializable

data class TimePeriod(val period: String) : Serializable {
    // period is "begin - end"; empty or "-" yields 0 for both bounds
    val begin by lazy { if (period.isNotEmpty() && period != "-") TimeParser.parse(period.split(" - ")[0]) else 0L }
    /**
     * Indexing [1] throws when the text has no " - " separator.
     */
    val end by lazy { if (period.isNotEmpty() && period != "-") TimeParser.parse(period.split(" - ")[1]) else 0L }
    /**
     * Empty text also yields zero bounds, so it counts as a day off.
     */
    fun isDayOff() = (begin == 0L && end == 0L) || period == "-"
    override fun toString(): String {
        return period
    }
}
