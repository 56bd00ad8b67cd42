/*
 * Gson maps the amount, summation flag, discount type and from_sum threshold. Only type is
 * nullable, so it alone may be missing.
 */
package com.norneno.data.dto.settings

import com.norneno.data.dto.DiscountType
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PickupDiscount(
    @SerializedName("amount") val amount: Double,
    @SerializedName("summation") val isSummation: Boolean,
    @SerializedName("type") val type: DiscountType?,
    @SerializedName("from_sum") val fromSum: Double
) : Serializable
