/*
 * Flattens the categories into one row list and picks each row's layout from its kind. Title rows
 * are plain TextViews. Modifier rows are BaseModifierItemView instances bound to their category
 * and modifier, with the activity as listener and onChanged as their notifyListener.
 */
package com.norneno.presentation.feature.modifiers.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.foods.SelectType
import com.norneno.presentation.feature.modifiers.view.BaseModifierItemView

/**
 * The modifier categories of a food parameter: a title row per category, then its modifiers. A
 * category where one modifier is chosen (one_*) uses the radio-like row, the others the check row.
 */
class ModifiersAdapter(
    private val categories: List<CategoryModifiers>,
    private val listener: BaseModifierItemView.ModifierListener,
    private val onChanged: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built once: a title row, then one row per modifier, for each category. Two categories of 3
     * and 2 modifiers give 7 rows. Later notifyDataSetChanged calls rebind these rows but never
     * add or remove any.
     */
    private val rows: List<Pair<CategoryModifiers, Modifier?>> =
        categories.flatMap { category -> listOf(category to null) + category.modifiers.orEmpty().map { category to it } }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int {
        val (category, modifier) = rows[position]
        return when {
            modifier == null -> TYPE_TITLE
            category.selectType == SelectType.ONE_ONE || category.selectType == SelectType.ONE_UNLIMITED -> TYPE_ONE
            else -> TYPE_ONE_ALL
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            TYPE_TITLE -> R.layout.list_item_modifier_title
            TYPE_ONE -> R.layout.list_item_modifier_one
            else -> R.layout.list_item_modifier_one_all
        }
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (category, modifier) = rows[position]
        val view: View = holder.itemView
        // The inflated roots must be a TextView for title rows and a BaseModifierItemView for the
        // others, or these casts throw ClassCastException.
        if (modifier == null) {
            (view as TextView).text = if (category.isRequired)
                view.context.getString(R.string.modifiers_required_title, category.name) else category.name
            return
        }
        (view as BaseModifierItemView).bind(category, modifier, listener)
        // Set on every bind, since a view may be reused for another row.
        view.notifyListener = onChanged
    }

    companion object {
        private const val TYPE_TITLE = 0
        private const val TYPE_ONE = 1
        private const val TYPE_ONE_ALL = 2
    }
}
