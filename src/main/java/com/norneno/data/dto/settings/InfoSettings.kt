/*
 * Holds general app info settings that Gson fills from the JSON keys named in each SerializedName
 * annotation.
 */
package com.norneno.data.dto.settings

import com.norneno.data.dto.PickupMode
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only notice and mode are nullable, so readers must handle them being absent.
 */
data class InfoSettings(
    @SerializedName("notice") val notice: String?,
    @SerializedName("block_app") val isBlockApp: Boolean,
    @SerializedName("phone_mask") val phoneMask: Boolean,
    @SerializedName("is_supported_feedback") val isSupportFeedback: Boolean,
    @SerializedName("mode") val mode: PickupMode?,
    @SerializedName("order_countdown") val orderCountdown: Boolean
) : Serializable
