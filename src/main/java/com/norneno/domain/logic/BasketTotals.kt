package com.norneno.domain.logic

import com.norneno.domain.Cart
import com.norneno.domain.helper.DeliveryContext
import com.norneno.domain.managers.BasketCalculator

/**
 * The delivery terms of the menu header and whether the basket reaches the minimum order sum.
 */
class BasketTotals(private val cart: Cart, private val calculator: BasketCalculator) {

    fun deliveryTerms(): DeliveryContext = calculator.deliveryContext

    /**
     * Only lines that count towards the minimum sum are added up.
     */
    fun isMinSumReached(): Boolean =
            cart.getItems().filter { it.cartSettings.minimumSum }.sumOf { calculator.calculateItemSum(it) } >= deliveryTerms().minOrderSum()
}
