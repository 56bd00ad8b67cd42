/*
 * Gson-mapped bonus settings that are kept Serializable. They hold on/off flags plus optional
 * accrual and withdraw rules, and every field is nullable.
 */
package com.norneno.data.dto.bonuses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * minimumSum is a Boolean flag here, not an amount.
 */
data class BonusesSettings(
    @SerializedName("enable") val enable: Boolean?,
    @SerializedName("referral") val referralEnable: Boolean?,
    @SerializedName("reports") val showReports: Boolean?,
    @SerializedName("minimum_sum") val minimumSum: Boolean?,
    @SerializedName("free_delivery")
    val freeDelivery: Boolean?,
    @SerializedName("rules") val ruleSettings: RuleSettings?

) : Serializable
