/*
 * Holds the cart items and calls one optional listener after changes. Foods without modifiers use
 * set semantics: the food's parameterCount replaces the count of the item with the same parameter
 * id, and zero removes it. Foods with modifiers accumulate instead, merging into an item with the
 * same parameter and no conflicting modifier counts, capped at 99. Per-parameter lookups and
 * decrements consider only items without modifiers.
 */
package com.norneno.domain

import com.norneno.data.dto.CartItem
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Modifier
import java.io.Serializable

class Cart : Serializable {

    /**
     * Kept in insertion order; getItems returns this same list, so outside edits bypass the
     * listener.
     */
    private val items: MutableList<CartItem> = mutableListOf()
    private var onChangeListener: (() -> Unit)? = null

    fun addFood(food: Food?) {
        food?.let {
            if (it.isHaveModifier) {
                addFoodWithModifiers(it)
                return
            }

            // Only the first item with the same parameter id is used.
            val item = items.filter { item ->
                item.parameterId == it.chosenParameter.parameterId
            }.firstOrNull()

            val count = it.parameterCount
            if (item == null) {
                // The count is absolute, not added: an existing item with 2 and a food with 5 ends
                // at 5. A new item with count 0 is not added, yet the listener below still fires.
                if (count > 0) items.add(CartItem(it, it.chosenParameter, count))
            } else {
                if (count == 0) {
                    items.remove(item)
                } else {
                    item.count = count
                }
            }
            onChangeListener?.invoke()
        }
    }

    private fun addFoodWithModifiers(food: Food) {
        // A zero count returns before any change and without notifying.
        if (food.parameterCount == 0) return

        items
                .filter { isMatching(it, food) }
                .firstOrNull()
                .let { foundItem ->
                    if (foundItem != null) {
                        val count = foundItem.count
                        // The sum is capped at 99: an item with 95 plus a food count of 7 gives
                        // 102, so the count becomes 99.
                        foundItem.count = if (count + food.parameterCount <= 99)
                            count + food.parameterCount
                        else
                            99
                    } else {
                        items.add(CartItem(food, food.chosenParameter, food.parameterCount))
                    }
                }

        // Runs only after the merge above has read food.parameterCount.
        food.clearParameterCount()
        onChangeListener?.invoke()
    }

    private fun isMatching(item: CartItem, food: Food): Boolean {
        if (item.chosenParameter.parameterId != food.chosenParameter.parameterId) return false

        // If either side has no category modifiers, any item with the same parameter id counts as
        // a match.
        val itemModifiers = modifiersOf(item.chosenParameter.categoryModifiers) ?: return true
        val foodModifiers = modifiersOf(food.chosenParameter.categoryModifiers) ?: return true

        // Only a modifier with the same id but a different count rejects the match; modifiers
        // present on one side only do not. Item {A:1} and food {A:1, B:2} match, but item {A:1}
        // and food {A:2} do not.
        itemModifiers.forEach { itemModifier ->
            foodModifiers.forEach { foodModifier ->
                if (itemModifier.id == foodModifier.id && itemModifier.count != foodModifier.count) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Flattens the modifiers of all categories into one list, treating a category's null list as
     * empty. A null input gives null, which isMatching treats differently from an empty list.
     */
    private fun modifiersOf(categoryModifiers: List<CategoryModifiers>?): List<Modifier>? =
            if (categoryModifiers == null) null
            else categoryModifiers
                    .map { it.modifiers ?: listOf() }
                    .toMutableList()
                    .let {
                        val modifiers = mutableListOf<Modifier>()
                        it.forEach { modifiers.addAll(it) }
                        modifiers
                    }

    fun addItem(item: CartItem) {
        items.add(item)
        notifyChanged()
    }

    fun removeItem(item: CartItem) {
        items.remove(item)
        notifyChanged()
    }

    fun notifyChanged() = onChangeListener?.invoke()

    fun getTotalCount(): Int {
        var result = 0
        // Sums the item counts, so two items with counts 3 and 2 give 5, not 2.
        items.forEach { result += it.count }
        return result
    }

    /**
     * Returns 0 when no item without modifiers has this parameter id.
     */
    fun getCountByParameter(id: Int): Int =
            items
                    .filter { it.parameterId == id && it.chosenParameter.modifiersCount == 0 }
                    .firstOrNull()
                    ?.count ?: 0

    fun decrementParameter(id: Int) {
        items
                .filter { it.parameterId == id && it.chosenParameter.modifiersCount == 0 }
                .firstOrNull()
                ?.let {
                    it.decCount()
                    // The listener fires only through removeItem; a decrement that leaves the
                    // count above zero does not notify.
                    if (it.count <= 0) removeItem(it)
                }
    }

    fun getItems(): MutableList<CartItem> = items

    fun clear() {
        items.clear()
        notifyChanged()
    }

    fun isEmpty(): Boolean = items.isEmpty()

    fun setOnChangeListener(listener: (() -> Unit)?) {
        onChangeListener = listener
    }
}
