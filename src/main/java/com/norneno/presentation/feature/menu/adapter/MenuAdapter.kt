/*
 * Flattens a category tree into one list of rows shown with two view types. setItems stores the
 * tree, and rebuild walks it depth-first, leaving out the foods and sub-categories of every
 * category whose id is in the collapsed set. A fold or unfold through a category holder flips that
 * id and rebuilds all rows. Category rows get a shadow shape from positionType, so runs of folded
 * categories look joined. Food rows are bound with the favourite flag and the basket.
 */
package com.norneno.presentation.feature.menu.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.domain.Cart
import com.norneno.domain.repository.favorites.FavoriteRepository
import com.norneno.presentation.base.view.adapter.diff.DiffPositionType
import com.norneno.presentation.base.view.shadowRoundedView.ShadowType
import com.norneno.presentation.feature.menu.view.CategoryViewHolder
import com.norneno.presentation.feature.menu.view.FoodItemView

/**
 * The menu list: a row per category (sub-categories after their parent's foods), and under each
 * expanded category its foods, one grid cell each (view type 102). Categories start expanded; a
 * tap on a category row folds or unfolds it.
 */
class MenuAdapter(
    private val listener: FoodItemView.FoodListener,
    private val favoriteRepository: FavoriteRepository,
    private val basket: Cart
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One element of the flattened list: a category header or one of its foods.
     */
    private sealed class Row {
        class CategoryRow(val category: CategoryFood) : Row()
        class FoodRow(val food: Food) : Row()
    }

    private var categories: List<CategoryFood> = emptyList()
    /**
     * Ids of folded categories. The set is kept across setItems, so after a reload a category
     * whose id is still present keeps its fold state.
     */
    private val collapsed = mutableSetOf<Int>()
    private var rows: List<Row> = emptyList()

    fun setItems(items: List<CategoryFood>) {
        categories = items
        rebuild()
    }

    /**
     * Notifies each row whose food has this id, not only the first match.
     */
    fun updateFood(food: Food) {
        rows.forEachIndexed { position, row ->
            if (row is Row.FoodRow && row.food.id == food.id) notifyItemChanged(position)
        }
    }

    fun refresh() = notifyDataSetChanged()

    private fun rebuild() {
        val result = mutableListOf<Row>()
        // Depth-first: a category row, then its own foods, then its sub-categories the same way. A
        // folded category adds only its own row and hides its whole subtree. Example: A (foods a1,
        // a2; sub-category B with food b1) gives A, a1, a2, B, b1; folding A gives just A.
        fun add(list: List<CategoryFood>) {
            list.forEach { category ->
                result.add(Row.CategoryRow(category))
                if (category.id !in collapsed) {
                    category.foods.orEmpty().forEach { result.add(Row.FoodRow(it)) }
                    add(category.subCategories.orEmpty())
                }
            }
        }
        add(categories)
        rows = result
        notifyDataSetChanged()
    }

    private fun toggle(category: CategoryFood) {
        // remove returns false when the id was absent, so this one call both unfolds a folded
        // category and folds an open one.
        if (!collapsed.remove(category.id)) collapsed.add(category.id)
        rebuild()
    }

    /**
     * Folded categories next to each other make one group; an unfolded one stands alone above its foods.
     */
    private fun positionType(position: Int): DiffPositionType {
        // Called only for category rows; a food row here would throw ClassCastException.
        val row = rows[position] as Row.CategoryRow
        if (row.category.id !in collapsed) return DiffPositionType.ALONE
        // A neighbour counts only when it is also a folded category row; a food row or the end of
        // the list (getOrNull gives null) breaks the group. Example: three folded categories in a
        // row get FIRST, INSIDE and LAST.
        val groupedAbove = (rows.getOrNull(position - 1) as? Row.CategoryRow)?.let { it.category.id in collapsed } == true
        val groupedBelow = (rows.getOrNull(position + 1) as? Row.CategoryRow)?.let { it.category.id in collapsed } == true
        return when {
            groupedAbove && groupedBelow -> DiffPositionType.INSIDE
            groupedAbove -> DiffPositionType.LAST
            groupedBelow -> DiffPositionType.FIRST
            else -> DiffPositionType.ALONE
        }
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = when (rows[position]) {
        is Row.CategoryRow -> TYPE_CATEGORY
        is Row.FoodRow -> TYPE_FOOD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_CATEGORY -> CategoryItemHolder(inflater.inflate(R.layout.list_item_category, parent, false))
            else -> FoodViewHolder(inflater.inflate(R.layout.list_item_food, parent, false) as FoodItemView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = rows[position]) {
            is Row.CategoryRow -> (holder as CategoryItemHolder).bind(row.category, positionType(position), row.category.id !in collapsed)
            is Row.FoodRow -> (holder as FoodViewHolder).view.bind(
                row.food, listener, true, favoriteRepository.isFavorite(row.food.id), basket
            )
        }
    }

    class FoodViewHolder(val view: FoodItemView) : RecyclerView.ViewHolder(view)

    private inner class CategoryItemHolder(view: View) : CategoryViewHolder(view) {

        private val expandView: View = view.findViewById(R.id.category_group)
        private var category: CategoryFood? = null
        /**
         * True only while bind's synthetic click runs, so onExpandStateChanged does not pass the
         * sync on to toggle, which would flip the state back and rebuild the list in the middle of
         * binding.
         */
        private var syncing = false

        fun bind(category: CategoryFood, positionType: DiffPositionType, expanded: Boolean) {
            this.category = category
            name.text = category.name
            // The base holder keeps its own fold state and changes it only on a tap, so a
            // recycled holder is brought in line with the category by a silent tap.
            if (isExpanded() != expanded) {
                syncing = true
                expandView.performClick()
                syncing = false
            }
            populate(category, positionType)
            // Needs a ShadowType constant with the same name as each DiffPositionType value;
            // valueOf throws otherwise.
            setShadowType(ShadowType.valueOf(positionType.name))
        }

        override fun onExpandStateChanged() {
            super.onExpandStateChanged()
            // A real tap flips the category's id in the collapsed set and rebuilds every row.
            if (!syncing) category?.let { toggle(it) }
        }
    }

    companion object {
        /**
         * Returned by getItemViewType. onCreateViewHolder treats any type other than the category
         * type as a food row.
         */
        const val TYPE_CATEGORY = 101
        const val TYPE_FOOD = 102
    }
}
