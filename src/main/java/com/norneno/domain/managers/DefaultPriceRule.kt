package com.norneno.domain.managers

import com.norneno.data.dto.DiscountType
import com.norneno.data.settings.AppSettings
import com.norneno.domain.Cart

/**
 * The discount of a basket from the regional settings: the items discount (percent) and, for
 * pickup, the pickup discount from its sum. Both apply only to lines that allow discounts; the
 * pickup discount adds to the items discount when it is a summation, otherwise the larger applies.
 */
class DefaultPriceRule {

    fun getDiscount(cart: Cart, calculator: BasketCalculator, isPickup: Boolean): Double {
        val settings = AppSettings.getRegionalSettings()
        val base = cart.getItems().filter { it.cartSettings.discount }.sumOf { calculator.calculateItemSum(it) }
        val itemsDiscount = base * (settings?.items?.discount ?: 0) / 100
        val pickup = settings?.pickupSettings?.takeIf { isPickup && it.isEnable }?.discount
                ?.takeIf { calculator.getSum(cart) >= it.fromSum }
        val pickupDiscount = pickup?.let {
            when (it.type) {
                DiscountType.FIXED -> it.amount
                DiscountType.PERCENT -> base * it.amount / 100
                null -> 0.0
            }
        } ?: 0.0
        val discount = if (pickup?.isSummation == true) itemsDiscount + pickupDiscount else maxOf(itemsDiscount, pickupDiscount)
        return minOf(discount, base)
    }
}
