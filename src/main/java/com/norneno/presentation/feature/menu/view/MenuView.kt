/*
 * Declares the operations MenuFragment calls on its menu view: list setup and updates, refresh and
 * error states, the basket button and header, the label filter and search expansion. The fragment
 * casts its root layout view to this type. It calls setMenuAdapter first, and initFoodList once
 * before the first updateCategories.
 */
package com.norneno.presentation.feature.menu.view

import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Label
import com.norneno.domain.Cart
import com.norneno.domain.logic.BasketTotals
import com.norneno.domain.managers.BasketCalculator
import com.norneno.domain.repository.favorites.FavoriteRepository
import com.norneno.presentation.feature.menu.adapter.MenuAdapter

/**
 * The menu screen as its fragment drives it.
 */
interface MenuView {
    fun onDetachView()
    fun updateHeader(totals: BasketTotals)
    fun setMenuAdapter(adapter: MenuAdapter?)
    fun updateCategories(items: List<CategoryFood>, preserveScroll: Boolean)
    fun updateFood(food: Food?)
    fun refreshMenu()
    fun setRefreshListener(function: (() -> Unit)?)
    fun setBasketClickListener(function: (() -> Unit)?)
    fun bindBasket(basket: Cart, calculator: BasketCalculator?)
    fun setRefresh(enable: Boolean)
    fun stopRefreshing()
    fun showContent()
    fun showError()
    fun initFoodList(listener: FoodItemView.FoodListener, items: List<CategoryFood>, favoriteRepository: FavoriteRepository, basket: Cart)
    fun setLabels(list: List<Label>?)
    fun setExpandListener(expandListener: (isExpanded: Boolean) -> Unit)
    fun setSearchExpanded(expanded: Boolean)
    /**
     * Lets the fragment keep what is shown after a failed refresh instead of switching to the
     * error view.
     */
    fun hasContent(): Boolean
    fun isSearchShown(): Boolean
}
