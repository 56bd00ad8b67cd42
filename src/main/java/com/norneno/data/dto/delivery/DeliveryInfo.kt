/*
 * Gson-mapped delivery terms: base time, cost and minimum order amount, plus an alternate delivery
 * time and an alternate minimum amount. The alternate time has TimePeriod windows, the alternate
 * amount has listed days and periods, and each alternate is switched on by its mode flag.
 */
package com.norneno.data.dto.delivery

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only extraSumDays and extraDayPeriods are declared nullable.
 */
data class DeliveryInfo(
    @SerializedName("delivery_time") val timeDelivery: Int,
    @SerializedName("other_delivery_time") val extraTimeDelivery: Int,
    @SerializedName("other_delivery_time_periods") val extraTimeDeliveryPeriods: List<TimePeriod>,
    @SerializedName("other_delivery_time_mode") val isExtraTime: Boolean,
    @SerializedName("cost_of_delivery") val deliveryCost: Double,
    @SerializedName("minimum_order_amount") val minSumOrder: Double,
    @SerializedName("free_delivery_from") val minSumFreeDelivery: Double,
    @SerializedName("paid_delivery_mode") val isNotFreeDelivery: Boolean,
    @SerializedName("other_minimum_order_amount") val extraSum: Double,
    @SerializedName("other_minimum_order_amount_days") val extraSumDays: List<Int>?,
    @SerializedName("other_minimum_order_amount_time_periods") val extraDayPeriods: List<TimePeriod>?,
    @SerializedName("other_minimum_order_amount_mode") val isExtraMinSum: Boolean
) : Serializable
