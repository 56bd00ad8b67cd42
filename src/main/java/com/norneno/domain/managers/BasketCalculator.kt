package com.norneno.domain.managers

import com.norneno.data.dto.CartItem
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.settings.AppSettings
import com.norneno.data.storage.AuthHolder
import com.norneno.domain.Cart
import com.norneno.domain.helper.DeliveryContext

/**
 * The sums of a basket for the chosen district: lines, discount, delivery, bonuses and total.
 * [isPickup] is the pickup choice of the order; [bonus] is the amount paid with bonuses.
 */
class BasketCalculator(val deliveryContext: DeliveryContext, private val priceRule: DefaultPriceRule) {

    /**
     * Parameter cost plus the chosen modifiers' costs, times the line count.
     */
    fun calculateItemSum(cartItem: CartItem): Double {
        val modifiers = cartItem.chosenParameter.categoryModifiers.orEmpty().flatMap { it.modifiers.orEmpty() }
        return (cartItem.chosenParameter.cost + modifiers.sumOf { it.cost * it.count }) * cartItem.count
    }

    fun getSum(cart: Cart): Double = sumOf(cart) { true }

    /**
     * Without a pickup choice the order is a pickup only when delivery is not available.
     */
    fun getTotal(cart: Cart, isPickup: Boolean = !deliveryContext.isDeliveryAvailable(), bonus: Double = 0.0): Double =
            getSum(cart) - priceRule.getDiscount(cart, this, isPickup) + getDeliveryCost(cart, isPickup, bonus) - bonus

    /**
     * The total; throws when the district's delivery terms cannot price the basket.
     */
    fun calculate(cart: Cart): Double {
        deliveryContext.validate()
        return getTotal(cart)
    }

    /**
     * Free for an empty basket, for pickup, outside the paid-delivery mode, and from the free-delivery sum. Only lines
     * that allow free delivery count towards that sum, and the part paid with bonuses counts only
     * when the bonus settings allow it.
     */
    fun getDeliveryCost(cart: Cart, isPickup: Boolean, bonus: Double): Double {
        if (cart.isEmpty() || isPickup || !deliveryContext.isDeliveryAvailable()) return 0.0
        val bonusCounts = AppSettings.bonusesSettings?.freeDelivery == true
        val sum = sumOf(cart) { it.cartSettings.freeDelivery } - if (bonusCounts) 0.0 else bonus
        return if (deliveryContext.isFreeDeliveryBySum() && sum >= deliveryContext.freeDeliverySum()) 0.0
        else deliveryContext.deliveryPrice()
    }

    /**
     * The most the client can pay with bonuses: the withdraw percent of the lines that allow it
     * (at most the discounted sum), limited by the client's balance.
     */
    fun getBonusToPay(cart: Cart, isPickup: Boolean): Double {
        val percent = AppSettings.bonusesSettings?.ruleSettings?.withdraw?.items ?: 0
        val base = minOf(sumOf(cart) { it.bonuses?.withdraw != false }, discountedSum(cart, isPickup))
        val balance = AuthHolder.getClient()?.balance ?: 0.0
        return minOf(balance, base * percent / 100).coerceAtLeast(0.0)
    }

    /**
     * The bonuses the order earns: the accrual percent of the lines that allow it (at most the
     * discounted sum). Paying with bonuses earns nothing unless the rules allow it, and lowers the
     * base when the rules say so.
     */
    fun getBonusesReturn(cart: Cart, isPickup: Boolean, bonus: Double): Double {
        val accrual = AppSettings.bonusesSettings?.ruleSettings?.accrual ?: return 0.0
        if (bonus > 0 && accrual.withdraw != true) return 0.0
        val base = minOf(sumOf(cart) { it.bonuses?.accrual != false }, discountedSum(cart, isPickup)) -
                if (accrual.decrease == true) bonus else 0.0
        return (base * (accrual.itemsPercent ?: 0.0) / 100).coerceAtLeast(0.0)
    }

    private fun discountedSum(cart: Cart, isPickup: Boolean) = getSum(cart) - priceRule.getDiscount(cart, this, isPickup)

    private fun sumOf(cart: Cart, predicate: (CartItem) -> Boolean): Double =
            cart.getItems().filter(predicate).sumOf { calculateItemSum(it) }

    companion object {
        /** The calculator for the saved city and district; null until a district with delivery terms is chosen. */
        fun forSavedDistrict(): BasketCalculator? {
            val city = AppDateSettings.savedCity ?: return null
            val district = AppDateSettings.savedDistrict ?: return null
            val deliveryInfo = AppDateSettings.deliveryInfo ?: return null
            return BasketCalculator(DeliveryContext(city, district, deliveryInfo), DefaultPriceRule())
        }
    }
}
