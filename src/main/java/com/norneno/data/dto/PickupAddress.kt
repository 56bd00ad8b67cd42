/*
 * A Serializable pickup point parsed by Gson, whose coordinates, work time and preparation time
 * may be absent.
 */
package com.norneno.data.dto

import com.norneno.data.dto.delivery.WorkTime
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PickupAddress(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("address") val address: String,
    @SerializedName("longitude") val longitude: Float?,
    @SerializedName("latitude") val latitude: Float?,
    @SerializedName("work_time") val workTime: WorkTime?,
    @SerializedName("preparation_time") val preparationTime: Int?
) : Serializable {
    /**
     * Builds the display text as the address followed by the name in parentheses, so address A and
     * name B give "A (B)".
     */
    fun getShowingPickupAddress(): String {
        return "$address ($name)"
    }
}
