/*
 * Lets the user pick modifiers for a food's chosen parameter and returns the same Food, with the
 * modifier counts changed in place, as the activity result. Row views report taps through
 * onSelected and onDeselected. These change Modifier counts on the food's own category objects,
 * rebind the list and invoke the view's notifyListener, which ModifiersAdapter sets to
 * updateTotal, so the button price follows every change. add checks the required categories before
 * finishing, and food is saved in the instance state so the counts survive recreation.
 */
package com.norneno.presentation.feature.modifiers.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.foods.SelectType
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.view.PrimaryButtonView
import com.norneno.presentation.feature.modifiers.adapter.ModifiersAdapter
import com.norneno.presentation.feature.modifiers.view.BaseModifierItemView
import com.norneno.domain.price.PriceFormatter
import com.norneno.utils.showDialog
import com.norneno.presentation.base.dialog.positiveButton

/**
 * The modifier choice of a food's chosen parameter. "Add" returns the food, with the chosen
 * modifiers counted, under [EXTRA_FOOD] once every required category has its minimum.
 */
class ModifiersActivity : BaseActivity(), BaseModifierItemView.ModifierListener {

    private lateinit var food: Food
    private lateinit var adapter: ModifiersAdapter
    /**
     * Lazy, so it must first be read after setContentView; onCreate reads it only once the layout
     * is set.
     */
    private val addButton by lazy { findViewById<PrimaryButtonView>(R.id.modifiers_add_button) }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modifiers)
        // Saved state wins over the intent extras, so a recreated screen keeps the counts already
        // chosen; with no Food in either, the activity finishes and onCreate returns before any
        // view is wired.
        food = (savedInstanceState ?: intent.extras)?.getParcelable<Food>(EXTRA_FOOD) ?: return finish()

        setToolbar(findViewById<Toolbar>(R.id.modifiers_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = food.name

        // The adapter hands updateTotal to each row view as its notifyListener, which refresh
        // invokes after every selection change.
        adapter = ModifiersAdapter(categories(), this) { updateTotal() }
        findViewById<RecyclerView>(R.id.modifiers_recycler).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        addButton.setOnClickListener { add() }
        // Shows the starting price before any choice is made.
        updateTotal()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(EXTRA_FOOD, food)
    }

    /**
     * A parameter with no categories yields an empty list, so the screen has no rows and add
     * finishes at once.
     */
    private fun categories(): List<CategoryModifiers> = food.chosenParameter.categoryModifiers.orEmpty()

    override fun onSelected(categoryModifiers: CategoryModifiers, modifier: Modifier, notifyListener: (() -> Unit)?) {
        val modifiers = categoryModifiers.modifiers.orEmpty()
        when (categoryModifiers.selectType) {
            // One modifier of the category: the others are cleared.
            SelectType.ONE_ONE, SelectType.ONE_UNLIMITED -> modifiers.forEach { if (it.id != modifier.id) it.clearCount() }
            // Any number of them, up to the category's maximum (0 = no maximum).
            else -> if (categoryModifiers.maximumCount > 0 &&
                modifiers.count { it.count > 0 } >= categoryModifiers.maximumCount) {
                // At the maximum the selection is refused, but the rows are still rebound from the
                // unchanged counts. Example: maximumCount 2 with two modifiers already counted
                // blocks a third.
                refresh(notifyListener)
                return
            }
        }
        // A selection always sets a count of exactly one.
        modifier.setFoodCount(1)
        refresh(notifyListener)
    }

    override fun onDeselected(modifier: Modifier, notifyListener: (() -> Unit)?) {
        modifier.clearCount()
        refresh(notifyListener)
    }

    private fun refresh(notifyListener: (() -> Unit)?) {
        // Rebinds every row, because in one-of categories clearing the other modifiers changes
        // rows besides the tapped one.
        adapter.notifyDataSetChanged()
        notifyListener?.invoke()
    }

    /**
     * The button shows the price of one food with the chosen modifiers.
     */
    private fun updateTotal() {
        val modifiers = categories().flatMap { it.modifiers.orEmpty() }
        // Example: parameter cost 300, one modifier of cost 50 counted once and one of cost 20
        // counted twice give 300 + 50 + 40 = 390.
        val total = food.chosenParameter.cost + modifiers.sumOf { it.cost * it.count }
        addButton.text = getString(R.string.modifiers_add, PriceFormatter.getInstance().formatPrice(total))
    }

    private fun add() {
        // A required category needs at least minimumCount chosen modifiers, and at least one when
        // minimumCount is 0. Example: minimumCount 2 with one chosen blocks the result, and that
        // first short category is named in the dialog.
        val missing = categories().firstOrNull { category ->
            category.isRequired && category.modifiers.orEmpty().count { it.count > 0 } < maxOf(1, category.minimumCount)
        }
        if (missing != null) {
            showDialog(getString(R.string.modifiers_choose_required, missing.name)) { positiveButton {} }
            return
        }
        // The returned food carries the counts changed on its own modifiers.
        finishWithResult(Intent().putExtra(EXTRA_FOOD, food))
    }

    companion object {
        const val EXTRA_FOOD = "extra_food"
        const val REQUEST_CODE = 21

        fun createIntent(context: Context, food: Food): Intent =
            Intent(context, ModifiersActivity::class.java).putExtra(EXTRA_FOOD, food)
    }
}
