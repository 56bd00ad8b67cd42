/*
 * Gson maps a cart from order history: its non-nullable item list, optional item discount and
 * delivery figures, a pickup discount kept as text alongside its DiscountType, and bonuses.
 */
package com.norneno.data.dto.history

import com.norneno.data.dto.DiscountType
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CartOrder(
    @SerializedName("discount_items") val discount: Int?,
    @SerializedName("delivery") val delivery: Int?,
    @SerializedName("discount_pickup") val discountPickup: String?,
    @SerializedName("discount_pickup_type") val discountType: DiscountType?,
    @SerializedName("items") val items: List<CartOrderItem>,
    @SerializedName("bonuses") val bonuses: CartBonuses?
) : Serializable
