/*
 * One day's time periods; toString joins them with Kotlin's default ", " separator.
 */
package com.norneno.data.dto.delivery

import java.io.Serializable

data class WorkTimeDay(val periods: List<TimePeriod>) : Serializable {
    override fun toString(): String {
        return periods.joinToString()
    }
}
