/*
 * Gson-mapped referral values for the invited and inviting users plus a percent, all as nullable
 * Doubles.
 */
package com.norneno.data.dto.bonuses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Referral(
    @SerializedName("invited") val invited: Double?,
    @SerializedName("inviter") val inviter: Double?,
    @SerializedName("percent") val percent: Double?,
) : Serializable
