/*
 * Delivery working time read by Gson from the "splitted" per-day list and the "glued" period list.
 */
package com.norneno.data.dto.delivery

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class WorkTime(
        @SerializedName("splitted")
        val days: List<WorkTimeDay>,
        @SerializedName("glued")
        val daysGlued: List<TimePeriod>
) : Serializable
