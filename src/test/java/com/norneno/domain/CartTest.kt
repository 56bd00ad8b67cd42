/*
 * Checks how Cart keys and counts its lines. A food without modifiers gets one line per chosen
 * parameter, and each put replaces that line's count. A food with modifiers is split by its
 * modifier counts, and its puts add up. JUnit builds a new instance for each test method, so every
 * test starts with an empty Cart.
 */
package com.norneno.domain

import com.norneno.data.dto.foods.Modifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CartTest {

    private val cart = Cart()

    @Test
    fun foodWithoutModifiersSetsItsLineCountPerParameterAndZeroRemovesIt() {
        val pizza = food(1, parameter(10, 300.0), parameter(11, 450.0))
        var changes = 0
        cart.setOnChangeListener { changes++ }

        cart.put(pizza, 0)
        assertTrue(cart.isEmpty())
        cart.put(pizza, 2)
        cart.put(pizza, 3)
        pizza.chosenParameterPosition = 1
        cart.put(pizza, 1)
        assertEquals(listOf(10 to 3, 11 to 1), cart.getItems().map { it.parameterId to it.count })
        assertEquals(3, cart.getCountByParameter(10))
        assertEquals(4, cart.getTotalCount())

        cart.decrementParameter(11)
        pizza.chosenParameterPosition = 0
        cart.put(pizza, 0)
        assertTrue(cart.isEmpty())
        // Six calls come before this one, including the first put of 0 into an empty cart, so the
        // listener fires on every call.
        assertEquals(6, changes)
    }

    @Test
    fun foodsWithModifiersMergeOnlyWhenModifierCountsMatchAndStopAt99() {
        val pizza = food(1, parameter(10, 300.0, Modifier(5, "Cheese", 50.0)))

        pizza.modifier(5).setFoodCount(1)
        cart.put(pizza, 2)
        assertEquals(0, pizza.parameterCount)
        // 2 plus 98 makes 100, which the line caps at 99.
        cart.put(pizza, 98)
        pizza.modifier(5).setFoodCount(2)
        cart.put(pizza, 1)
        cart.put(pizza, 0)

        // The first line kept its own modifier count when the menu's changed to 2.
        assertEquals(listOf(99 to 1, 1 to 2), cart.getItems().map { it.count to it.chosenParameter.modifiersCount })
        // Lines with modifiers are left out of the per-parameter count, so both lines on parameter
        // 10 give 0.
        assertEquals(0, cart.getCountByParameter(10))
    }
}
