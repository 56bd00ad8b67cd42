/*
 * Fills one cart-line layout from a CartOrderItem of a past order. The holder looks up its child
 * views from the given item view, and bind works through the image, the name and weight split out
 * of one string, the line price, and one inflated HistoryModifierView row per modifier followed by
 * a spacing view. The counter and the notes group are turned off on every bind, whatever the item
 * holds.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.history.CartOrderItem
import com.norneno.extensions.bindView
import com.norneno.extensions.hide
import com.norneno.extensions.invisible
import com.norneno.extensions.show
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.costView.CostTextView

/**
 * Содержит ссылки на вьюхи элемента корзины.
 */
class CartItemViewHolder(itemView: View) {

    private val imageView: WebImageView by itemView.bindView(R.id.basket_item_image)
    private val itemName: TextView by itemView.bindView(R.id.basket_item_name)
    private val itemWeight: TextView by itemView.bindView(R.id.basket_item_weight)
    private val itemModifiersTitle: TextView by itemView.bindView(R.id.basket_item_modifier_title)
    private val itemModifiers: LinearLayout by itemView.bindView(R.id.basket_item_modifier_group)
    private val countView: CounterView by itemView.bindView(R.id.basket_item_count)
    private val costTextView: CostTextView by itemView.bindView(R.id.basket_item_cost)
    private val notesGroup: ViewGroup by itemView.bindView(R.id.basket_item_notes)
    /**
     * Kept for inflating the modifier rows and for creating the spacer view.
     */
    private val context: Context = itemView.context

    fun bind(orderItem: CartOrderItem) {
        imageView.loadUrl(orderItem.imageUrl, false)
        bindNameAndWeight(orderItem.name)
        countView.hide()
        notesGroup.invisible()
        bindCost(orderItem)
        bindModifiers(orderItem)
    }

    /**
     * A null string leaves both text views as they are.
     */
    private fun bindNameAndWeight(nameWithWeight: String?) {
        nameWithWeight?.let {
            // The split is at the last hyphen, so hyphens inside the name stay in it: "Roll -
            // Spicy - 250 g" gives the name "Roll - Spicy" and the weight "250 g".
            it.lastIndexOf('-').let { splitIndex ->
                if (splitIndex != -1 && splitIndex < it.length) {
                    val name = it.subSequence(0, splitIndex).trim()
                    itemName.text = name
                    val weightWithUnits = it.subSequence(splitIndex + 1, it.length).trim()
                    itemWeight.text = weightWithUnits
                } else {
                    // Without a hyphen the whole string is used as the name.
                    itemName.text = it
                }
            }
        }
    }

    private fun bindCost(item: CartOrderItem) {
        val mainCost = item.cost
        val modifiers = item.modifiers
        // Each modifier adds its price times its count to the base price. For example, a base of
        // 300 with one modifier at 50 and count 2 gives 400. A null modifier list leaves the base
        // price.
        var cost = mainCost
        modifiers?.forEach {
            cost += (it.cost * it.count)
        }

        // The summed price is for one unit. For any count other than one, it is passed to
        // setQuantityCost together with the count.
        if (item.count == 1) {
            costTextView.setCost(cost)
        } else {
            costTextView.setQuantityCost(cost, item.count)
        }
    }

    private fun bindModifiers(item: CartOrderItem) {
        val inflater = LayoutInflater.from(context)
        val modifiers = item.modifiers
        // Null or empty modifiers hide the title and add no rows and no spacer.
        if (modifiers.isNullOrEmpty()) {
            itemModifiersTitle.hide()
        } else {
            itemModifiersTitle.show()
            modifiers.forEachIndexed { index, modifier ->
                val modifierView = inflater.inflate(R.layout.history_item_modifier, itemModifiers, false) as HistoryModifierView
                modifierView.bind(index, modifier)
                itemModifiers.addView(modifierView)
            }
            addSpacer(itemModifiers)
        }
    }

    /**
     * Appends a view 1 pixel wide and spacing_normal high after the last modifier row, leaving a
     * gap below the rows.
     */
    private fun addSpacer(group: ViewGroup) {
        val view = View(context)
        val spacingNormal = context.resources.getDimensionPixelSize(R.dimen.spacing_normal)
        view.layoutParams = ViewGroup.LayoutParams(1, spacingNormal)
        group.addView(view)
    }
}
