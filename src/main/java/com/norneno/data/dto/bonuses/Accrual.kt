/*
 * Gson-mapped bonus accrual settings: referral terms, numeric feedback and birthday values, and
 * withdraw and decrease flags. The JSON keys "items" and "registration" land in fields with
 * different names. Every field is nullable because keys may be absent.
 */
package com.norneno.data.dto.bonuses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Accrual(
    @SerializedName("referral") val referral: Referral?,
    @SerializedName("feedback") val feedback: Double?,
    @SerializedName("birthday") val birthday: Double?,
    @SerializedName("withdraw") val withdraw: Boolean?,
    @SerializedName("decrease") val decrease: Boolean?,
    @SerializedName("items") val itemsPercent: Double?,
    @SerializedName("registration") val registrationBalance: Double?
) : Serializable
