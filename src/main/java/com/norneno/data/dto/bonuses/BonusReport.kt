/*
 * Gson-mapped bonus history entry: accrual, availability and expiry dates, type, amount and spent
 * amount. Only dateExpire can be reassigned after construction.
 */
package com.norneno.data.dto.bonuses

import com.google.gson.annotations.SerializedName

import java.util.Date

data class BonusReport(
    @SerializedName("id") val id: String,
    @SerializedName("date") val date: Date?,
    @SerializedName("date_available") val dateAvailable: Date?,
    @SerializedName("date_expire") var dateExpire: Date?,
    @SerializedName("type") val type: BonusType?,
    @SerializedName("sum") val sum: Double,
    @SerializedName("spent_sum") val sumExpended: Double,
    @SerializedName("description") val description: String?
)
