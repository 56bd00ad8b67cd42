/*
 * Connects the menu view to the food-item command, the basket and the favourites store.
 * onViewCreated wires the adapter and listeners, then shows the cached food items or loads them.
 * Each response gets its labels attached and a favourites category added, and is then pushed to
 * the view. Every basket change redraws the affected food and recomputes the basket header. Taps
 * on food cards come back through the FoodListener methods, which change the basket directly or go
 * through ModifiersActivity and onActivityResult.
 */
package com.norneno.presentation.feature.menu.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.ws.response.FoodItemsResponse
import com.norneno.domain.Cart
import com.norneno.domain.async.callback.AsyncCommandTask
import com.norneno.domain.cache.FoodItemsCache
import com.norneno.domain.command.GetFoodItemsCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.logic.BasketTotals
import com.norneno.domain.logic.menu.FoodGrouper
import com.norneno.domain.managers.BasketCalculator
import com.norneno.domain.repository.favorites.FavoriteRepository
import com.norneno.presentation.base.fragment.BaseFragment
import com.norneno.presentation.feature.main.BackHandler
import com.norneno.presentation.feature.menu.adapter.MenuAdapter
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.presentation.feature.menu.view.MenuView
import com.norneno.presentation.feature.modifiers.activity.ModifiersActivity
import com.norneno.data.settings.AppSettings
import com.norneno.utils.TextUtils2
import javax.inject.Inject

/**
 * The menu screen shown by MainActivity: the categories and foods of the cached food items with
 * the delivery terms, the basket button, search with label filter, favourites and the modifier
 * choice. It drives [MenuView].
 */
class MenuFragment : BaseFragment(), FoodItemView.FoodListener, BackHandler {

    @Inject
    lateinit var basket: Cart
    @Inject
    lateinit var foodItemsCache: FoodItemsCache
    @Inject
    lateinit var favoriteRepository: FavoriteRepository
    @Inject
    lateinit var getFoodItemsCommand: GetFoodItemsCommand

    /**
     * Non-null only between onViewCreated and onDestroyView; callbacks that arrive after the view
     * is gone find null and do nothing.
     */
    private var menuView: MenuView? = null
    private var searchItem: MenuItem? = null
    private var categories: List<CategoryFood> = emptyList()
    /**
     * Reset for each new view, so the first response after the view is created sets up the food
     * list once; later responses only update it.
     */
    private var foodListReady = false

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun getTitleResId(context: Context): Int = TextUtils2.getTitleResId(AppSettings.AppConfigHolder.getMenuTitleType())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val menuView = view as MenuView
        this.menuView = menuView
        foodListReady = false
        menuView.setMenuAdapter(MenuAdapter(this, favoriteRepository, basket))
        menuView.setRefreshListener { loadFoodItems(false) }
        menuView.setBasketClickListener { navigator()?.showMenuType(MenuTypeItem.BASKET) }
        // The toolbar search action is hidden while the search field is expanded, and shown again
        // when the field folds.
        menuView.setExpandListener { expanded -> searchItem?.isVisible = !expanded }
        view.findViewById<View>(R.id.menu_error_retry).setOnClickListener { onRetry() }

        val cached = foodItemsCache.cached
        if (cached != null) showFoodItems(cached) else loadFoodItems(true)
        // Runs before any data arrives, so the basket button shows the current basket at once.
        bindBasket()
    }

    override fun onDestroyView() {
        menuView?.onDetachView()
        menuView = null
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_food_search, menu)
        searchItem = menu.findItem(R.id.action_menu_search)
        // The options menu can be created after the search was opened, so the action's visibility
        // follows the view's current state.
        searchItem?.isVisible = menuView?.isSearchShown() != true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_menu_search) {
            menuView?.setSearchExpanded(true)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun handleBackPress(): Boolean {
        // Returning false leaves the back press to the activity; while search is open, back only
        // closes the search.
        if (menuView?.isSearchShown() != true) return false
        menuView?.setSearchExpanded(false)
        return true
    }

    override fun onRetry() = loadFoodItems(false)

    /**
     * With [fromCache] the cached food items answer at once; otherwise they come from the server.
     * While nothing is shown, a failure shows the error view.
     */
    private fun loadFoodItems(fromCache: Boolean) {
        menuView?.setRefresh(true)
        val task = AsyncCommandTask<FoodItemsResponse>(baseActivity())
        task.setShowError(true)
        task.onSuccess {
            menuView?.stopRefreshing()
            showFoodItems(it)
        }
        task.onError {
            menuView?.stopRefreshing()
            // A failed refresh keeps the list already shown; only an empty screen switches to the
            // error view.
            if (menuView?.hasContent() != true) menuView?.showError()
        }
        commandExecutor().execute(getFoodItemsCommand, task, fromCache)
    }

    private fun showFoodItems(response: FoodItemsResponse) {
        val menuView = menuView ?: return
        categories = response.categories.orEmpty()
        FoodGrouper.attachLabels(categories, response.labels.orEmpty())
        val shown = shownCategories()
        if (!foodListReady) {
            menuView.initFoodList(this, shown, favoriteRepository, basket)
            foodListReady = true
        }
        // Passes true for preserveScroll on every load; favourite changes pass false.
        menuView.updateCategories(shown, true)
        menuView.setLabels(response.labels)
        menuView.showContent()
        bindBasket()
    }

    private fun shownCategories(): List<CategoryFood> =
        FoodGrouper.withFavorites(categories, getString(R.string.menu_favorites)) { favoriteRepository.isFavorite(it) }

    private fun bindBasket() {
        // forSavedDistrict may return null; the basket button is still bound then, but the header
        // totals are left as they were.
        val calculator = BasketCalculator.forSavedDistrict()
        menuView?.bindBasket(basket, calculator)
        calculator?.let { menuView?.updateHeader(BasketTotals(basket, it)) }
    }

    private fun onBasketChanged(food: Food) {
        menuView?.updateFood(food)
        bindBasket()
    }

    /**
     * A food whose modifiers must be chosen opens the modifier choice; a food with modifiers is
     * added as one more line without them; any other food's line grows by one.
     */
    override fun onIncrement(food: Food?) {
        food ?: return
        if (food.isRequiredModifiers()) {
            onModifierRequested(food)
            return
        }
        // Example: if the chosen parameter already has 2 in the basket, parameterCount becomes 3
        // before addFood. A food with modifiers always gets 1, so it becomes a new line.
        food.parameterCount = if (food.isHaveModifier) 1 else basket.getCountByParameter(food.chosenParameterId) + 1
        basket.addFood(food)
        // The count is cleared after the add, so the value set for addFood does not stay on the
        // food the list shows.
        food.clearParameterCount()
        onBasketChanged(food)
    }

    /**
     * Takes one back from the food's line without modifiers; the line goes at 0.
     */
    override fun onDecrement(food: Food?) {
        food ?: return
        basket.decrementParameter(food.chosenParameterId)
        basket.notifyChanged()
        onBasketChanged(food)
    }

    override fun onModifierRequested(food: Food?) {
        food ?: return
        // The result comes back in onActivityResult under the same request code.
        startActivityForResult(ModifiersActivity.createIntent(requireContext(), food), ModifiersActivity.REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != ModifiersActivity.REQUEST_CODE || resultCode != Activity.RESULT_OK) return
        val food = data?.getParcelableExtra<Food>(ModifiersActivity.EXTRA_FOOD) ?: return
        // A food returned from the modifier choice is always added as a new line with a count of
        // one.
        food.parameterCount = 1
        basket.addFood(food)
        onBasketChanged(food)
    }

    /**
     * The favourites category is rebuilt only when the store reports a change.
     */
    override fun addFavorite(food: Food): Boolean = favoriteRepository.add(food).also { if (it) updateFavorites() }

    override fun removeFavorite(id: Int): Boolean = favoriteRepository.remove(id).also { if (it) updateFavorites() }

    private fun updateFavorites() {
        // Passes false for preserveScroll, unlike a data load.
        menuView?.updateCategories(shownCategories(), false)
    }
}
