package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName

/**
 * Delivery and pickup are limited separately; either may be absent.
 */
data class TimeLimit(
    @SerializedName("delivery") val deliveryLimit: PeriodLimit?,
    @SerializedName("pickup") val pickupLimit: PeriodLimit?
)
