/*
 * Shows the cart's lines followed by one footer row, reading the cart on every call instead of
 * keeping a copy. Positions below the cart size are lines, each bound with the shared item
 * listener and the calculator. The last position is the footer, bound with the whole cart, the
 * calculator's delivery context and the pickup and bonus callbacks. Whoever changes the cart must
 * notify the row changes itself.
 */
package com.norneno.presentation.feature.basket.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.NorneNo.TolyattiShinsei.R
import com.norneno.domain.Cart
import com.norneno.domain.managers.BasketCalculator
import com.norneno.presentation.feature.basket.view.BasketFooterView
import com.norneno.presentation.feature.basket.view.BasketItemViewHolder

/**
 * The basket's lines, read live from the cart, followed by the footer with the sums and switches.
 */
class BasketAdapter(
    private val basket: Cart,
    private val calculator: BasketCalculator,
    private val listener: BasketItemViewHolder.CartItemListener,
    private val pickupListener: (Boolean) -> Unit,
    private val bonusesToPayListener: (Double) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Always one more than the lines, so an empty cart still has the footer; for example 3 lines
     * give 4 rows, with the footer at position 3.
     */
    override fun getItemCount(): Int = basket.getItems().size + 1

    override fun getItemViewType(position: Int): Int = if (position < basket.getItems().size) TYPE_ITEM else TYPE_FOOTER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_ITEM) {
            BasketItemViewHolder(inflater.inflate(R.layout.list_item_basket, parent, false))
        } else {
            // The footer layout's root must be a BasketFooterView, because onBindViewHolder casts
            // itemView to it.
            object : RecyclerView.ViewHolder(inflater.inflate(R.layout.custom_basket_footer, parent, false)) {}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's type, not the position, selects the binding; any holder that is not a line
        // holder is treated as the footer.
        if (holder is BasketItemViewHolder) {
            holder.bind(basket.getItems()[position], listener, calculator)
        } else {
            (holder.itemView as BasketFooterView).bind(basket, calculator.deliveryContext, calculator, pickupListener, bonusesToPayListener)
        }
    }

    /** The footer re-reads the sums after a line changed; the payload keeps the same footer view, so its switches stay. */
    fun refreshFooter() = notifyItemChanged(itemCount - 1, Unit)

    private companion object {
        const val TYPE_ITEM = 0
        const val TYPE_FOOTER = 1
    }
}
