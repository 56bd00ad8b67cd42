package com.norneno.data.dto

import com.norneno.data.dto.bonuses.BonusItem
import com.norneno.data.dto.foods.CartSettings
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.FoodParameter

/**
 * One basket line: a food with its chosen parameter and modifiers, and how many of it.
 * The parameter is copied, so later modifier choices on the menu do not change the line.
 */
class CartItem(val food: Food, chosenParameter: FoodParameter, var count: Int) {

    val chosenParameter: FoodParameter = chosenParameter.clone()

    val parameterId: Int
        get() = chosenParameter.parameterId

    val name: String
        get() = food.name

    val image: String?
        get() = food.image?.getOriginalImage()

    /**
     * A food without cart settings takes part in the minimum sum, discounts and free delivery.
     */
    val cartSettings: CartSettings
        get() = food.cartSettings ?: CartSettings(minimumSum = true, discount = true, freeDelivery = true)

    val bonuses: BonusItem?
        get() = food.bonuses

    fun decCount() {
        count--
    }
}
