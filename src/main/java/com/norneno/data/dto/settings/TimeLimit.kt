/*
 * Pairs optional period limits for delivery and pickup; either one is null when its JSON key is
 * absent.
 */
package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TimeLimit(
    @SerializedName("delivery") val deliveryLimit: PeriodLimit?,
    @SerializedName("pickup") val pickupLimit: PeriodLimit?
) : Serializable
