/*
 * Shows one past order and lets the client repeat it. onCreate reads the order from the intent and
 * loads the menu. Whether the load succeeds or fails, showOrder fills each ordered item's image
 * from the menu map and hands the order to the view. repeatOrder uses the same map, matching by
 * article, to decide which items can go back into the basket.
 */
package com.norneno.presentation.feature.history.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.CartItem
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.history.CartOrderItem
import com.norneno.data.dto.history.Order
import com.norneno.data.ws.response.FoodItemsResponse
import com.norneno.domain.Cart
import com.norneno.domain.async.callback.AsyncCommandTask
import com.norneno.domain.command.GetFoodItemsCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.feature.history.view.HistoryOrderView
import javax.inject.Inject

/**
 * One order of the history, shown by HistoryDetailsViewImpl once the menu is at hand (from the
 * cache, or loaded): the menu gives the ordered items their images, and "Repeat" puts the items
 * still on the menu back in the basket and finishes with RESULT_OK.
 */
class HistoryDetailsActivity : BaseActivity() {

    @Inject
    lateinit var basket: Cart

    @Inject
    lateinit var getFoodItemsCommand: GetFoodItemsCommand

    private lateinit var historyView: HistoryOrderView
    private lateinit var order: Order

    /** The menu's foods, by the article of each of their parameters. */
    private var menu: Map<String, Food> = emptyMap()

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_details)
        setToolbar(findViewById<Toolbar>(R.id.history_details_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The intent must come from createIntent; without the extra, this cast fails.
        order = intent.getSerializableExtra(EXTRA_ORDER) as Order
        title = getString(R.string.history_details_title, order.number)
        historyView = findViewById<android.view.View>(R.id.history_details_view) as HistoryOrderView
        historyView.setRepeatClick { repeatOrder() }
        loadMenu()
    }

    private fun loadMenu() {
        val callback = AsyncCommandTask<FoodItemsResponse>(this)
        callback.setView(historyView)
        callback.onSuccess {
            // A food whose parameters have articles A1 and A2 yields two keys that both map to it.
            // Parameters without an article are skipped, and a repeated article keeps the last
            // food.
            menu = collectFoods(it.categories.orEmpty())
                    .flatMap { food -> food.parameters.orEmpty().mapNotNull { parameter -> parameter.article?.let { article -> article to food } } }
                    .toMap()
            showOrder()
        }
        // On failure the order is still shown, but the map stays empty, so no item gets an image.
        callback.onError { showOrder() }
        norneNoController.execute(getFoodItemsCommand, callback)
    }

    private fun showOrder() {
        // Items whose article is not on the menu get a null image.
        order.cartOrder.items.forEach { it.imageUrl = menu[it.article]?.image?.getOriginalImage() }
        historyView.showOrder(order)
    }

    private fun repeatOrder() {
        // Items that have left the menu are dropped, and the remaining ones still go into the
        // basket.
        val items = order.cartOrder.items.mapNotNull { toCartItem(it) }
        if (items.isEmpty()) {
            historyView.showMessage(R.string.history_repeat_nothing)
            return
        }
        items.forEach { basket.addItem(it) }
        // OrderHistoryFragment treats RESULT_OK as a repeated order and opens the basket.
        finishWithResultOk()
    }

    /** The menu's food and parameter of [item] with the item's count and modifier counts; null when it left the menu. */
    private fun toCartItem(item: CartOrderItem): CartItem? {
        val food = menu[item.article] ?: return null
        // first cannot fail here, because the map key came from this food's own parameters; counts
        // are set on the clone, not on the object held in the map.
        val parameter = food.parameters.orEmpty().first { it.article == item.article }.clone()
        // Each modifier of the parameter takes the ordered count of the modifier with the same id,
        // and a modifier missing from the order gets 0.
        parameter.categoryModifiers.orEmpty().flatMap { it.modifiers.orEmpty() }.forEach { modifier ->
            modifier.setFoodCount(item.modifiers?.find { it.id == modifier.id }?.count ?: 0)
        }
        return CartItem(food, parameter, item.count)
    }

    /**
     * Depth first: a category's own foods come before those of its subcategories, at any depth.
     */
    private fun collectFoods(categories: List<CategoryFood>): List<Food> =
            categories.flatMap { it.foods.orEmpty() + collectFoods(it.subCategories.orEmpty()) }

    companion object {

        private const val EXTRA_ORDER = "EXTRA_ORDER"

        fun createIntent(context: Context, order: Order): Intent =
                Intent(context, HistoryDetailsActivity::class.java).putExtra(EXTRA_ORDER, order)
    }
}
