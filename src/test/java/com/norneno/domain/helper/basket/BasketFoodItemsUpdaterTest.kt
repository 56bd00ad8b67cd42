/*
 * Checks that BasketFoodItemsUpdater rebuilds cart lines from a fresh menu. It finds each food
 * inside nested categories and drops lines whose food or parameter is gone. For the lines it
 * keeps, it takes the menu's name, prices and modifier list but keeps the cart's counts.
 */
package com.norneno.domain.helper.basket

import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.ws.response.FoodItemsResponse
import com.norneno.domain.Cart
import com.norneno.domain.food
import com.norneno.domain.modifier
import com.norneno.domain.parameter
import com.norneno.domain.put
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BasketFoodItemsUpdaterTest {

    @Test
    fun changedMenuDropsLinesThatAreGoneAndGivesTheOthersItsPrices() {
        val cart = Cart()
        val pizza = food(1, parameter(10, 300.0, Modifier(5, "Cheese", 50.0)), parameter(11, 400.0))
        pizza.modifier(5).setFoodCount(1)
        cart.put(pizza, 2)
        pizza.chosenParameterPosition = 1
        cart.put(pizza, 1)
        cart.put(food(2, parameter(20, 100.0)), 1)
        var changes = 0
        // Set after the cart is filled, so only the update itself is counted.
        cart.setOnChangeListener { changes++ }

        // The new menu keeps pizza (dearer, a new modifier, no parameter 11) in a sub-category and drops food 2.
        val newPizza = food(1, parameter(10, 350.0, Modifier(5, "Cheese", 60.0), Modifier(6, "Bacon", 80.0))).apply { name = "Pizza" }
        val menu = CategoryFood(7, 0, 0, "Main", null, listOf(CategoryFood(8, 0, 7, "Pizza", listOf(newPizza), null)))
        BasketFoodItemsUpdater.update(cart, FoodItemsResponse(listOf(menu), null, null))

        val line = cart.getItems().single()
        val modifiers = line.chosenParameter.categoryModifiers!!.flatMap { it.modifiers!! }
        assertEquals(listOf("Pizza", 10, 2, 350.0), listOf(line.name, line.parameterId, line.count, line.chosenParameter.cost))
        // The existing modifier keeps its count of 1 at the new price, and the new modifier joins
        // with 0.
        assertEquals(listOf(Triple(5, 60.0, 1), Triple(6, 80.0, 0)), modifiers.map { Triple(it.id, it.cost, it.count) })
        // The whole update notifies once, even though it changed one line and removed two.
        assertEquals(1, changes)
    }
}
