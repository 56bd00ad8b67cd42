package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * discount may be null when the pickup payload carries no discount.
 */
data class PickupSettings(
    @SerializedName("enable") val isEnable: Boolean,
    @SerializedName("minimum_sum") val minSum: Double,
    @SerializedName("discount") val discount: PickupDiscount?
) : Serializable

/**
 * Accepts a null receiver, so missing pickup settings read as disabled.
 */
val PickupSettings?.isEnabled: Boolean
    get() = this?.isEnable ?: false
