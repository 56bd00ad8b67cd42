package com.norneno.domain.helper.basket

import com.norneno.data.dto.CartItem
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.ws.response.FoodItemsResponse
import com.norneno.domain.Cart

/**
 * Brings the basket in line with a newly loaded menu.
 */
object BasketFoodItemsUpdater {

    /**
     * A line whose food or parameter is no longer on the menu is dropped. The others take the
     * menu's food and parameter (prices, names, settings) and keep their count and the counts of
     * the modifiers still offered.
     */
    fun update(cart: Cart, response: FoodItemsResponse) {
        val foods = collectFoods(response.categories.orEmpty()).associateBy { it.id }
        val items = cart.getItems()
        items.toList().forEach { item ->
            val parameter = foods[item.food.id]?.parameters?.find { it.parameterId == item.parameterId }?.clone()
            if (parameter == null) {
                items.remove(item)
                return@forEach
            }
            val counts = item.chosenParameter.categoryModifiers.orEmpty().flatMap { it.modifiers.orEmpty() }.associate { it.id to it.count }
            parameter.categoryModifiers.orEmpty().flatMap { it.modifiers.orEmpty() }.forEach { it.setFoodCount(counts[it.id] ?: 0) }
            items[items.indexOf(item)] = CartItem(foods.getValue(item.food.id), parameter, item.count)
        }
        cart.notifyChanged()
    }

    private fun collectFoods(categories: List<CategoryFood>): List<Food> =
            categories.flatMap { it.foods.orEmpty() + collectFoods(it.subCategories.orEmpty()) }
}
