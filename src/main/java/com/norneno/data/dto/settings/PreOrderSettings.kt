/*
 * Holds pre-order rules. Its extensions take a nullable receiver, so callers get false or 0
 * instead of null checks.
 */
package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PreOrderSettings(
    @SerializedName("only_in_work_time") val isOnlyWorkTime: Boolean,
    @SerializedName("always") val isAlways: Boolean,
    @SerializedName("time_limits") val timeLimits: TimeLimit?,
    @SerializedName("maximum_days") val maximumDays: Int?,
    @SerializedName("enable") val enable: Boolean
) : Serializable

/**
 * Each of these three reads a null receiver as false.
 */
fun PreOrderSettings?.isEnable() = this?.enable ?: false
fun PreOrderSettings?.isOnlyWork() = this?.isOnlyWorkTime ?: false
fun PreOrderSettings?.isAlways() = this?.isAlways ?: false

/**
 * isPickup picks pickupLimit or deliveryLimit, and any null in the chain gives 0.
 */
fun PreOrderSettings?.getMinimumTimeMinutes(isPickup: Boolean): Int {
    return when {
        isPickup -> this?.timeLimits?.pickupLimit?.minimumMinutes ?: 0
        !isPickup -> this?.timeLimits?.deliveryLimit?.minimumMinutes ?: 0
        else -> throw NoWhenBranchMatchedException()
    }
}
/**
 * Reads the chosen limit's maximumDays, not the top-level maximumDays field.
 */
fun PreOrderSettings?.getMaximumTimeDays(isPickup: Boolean): Int {
    return when {
        isPickup -> this?.timeLimits?.pickupLimit?.maximumDays ?: 0
        !isPickup -> this?.timeLimits?.deliveryLimit?.maximumDays ?: 0
        else -> throw NoWhenBranchMatchedException()
    }
}
