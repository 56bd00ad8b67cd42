package com.norneno.domain.logic.menu

import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Label

/**
 * Arranges the foods of a loaded menu for the menu screen.
 */
object FoodGrouper {

    /**
     * Every food of the categories and their sub-categories, each once, in menu order.
     */
    fun collectFoods(categories: List<CategoryFood>): Collection<Food> {
        val foods = LinkedHashMap<Int, Food>()
        categories.forEach { category ->
            category.foods.orEmpty().forEach { foods.getOrPut(it.id) { it } }
            collectFoods(category.subCategories.orEmpty()).forEach { foods.getOrPut(it.id) { it } }
        }
        return foods.values
    }

    /**
     * Gives each food the labels its label ids name.
     */
    fun attachLabels(categories: List<CategoryFood>, labels: List<Label>) {
        collectFoods(categories).forEach { food ->
            food.labels = labels.filter { food.labelsId.orEmpty().contains(it.id) }.toMutableList()
        }
    }

    /**
     * The favourite foods as a custom category in front of the menu; the menu alone when there are none.
     */
    fun withFavorites(categories: List<CategoryFood>, title: String, isFavorite: (Int) -> Boolean): List<CategoryFood> {
        val favorites = collectFoods(categories).filter { isFavorite(it.id) }
        if (favorites.isEmpty()) return categories
        return listOf(CategoryFood(FAVORITES_ID, 0, 0, title, favorites, null, customCategory = true)) + categories
    }

    const val FAVORITES_ID = -1
}
