/*
 * Holds a minimum lead time in minutes and a maximum number of days, and either may be null.
 */
package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PeriodLimit(
    @SerializedName("minimum_minutes") val minimumMinutes: Int?,
    @SerializedName("maximum_days") val maximumDays: Int?
) : Serializable
