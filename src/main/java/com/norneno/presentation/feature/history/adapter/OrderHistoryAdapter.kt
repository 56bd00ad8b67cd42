/*
 * Turns each order into one of two card views, chosen by whether OrderStatusHelper reports it as
 * active. Each card is bound with the click and countdown callbacks given to the constructor.
 */
package com.norneno.presentation.feature.history.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.history.Order
import com.norneno.domain.helpers.OrderStatusHelper
import com.norneno.presentation.feature.history.view.HistoryOrderItemView
import com.norneno.presentation.feature.history.view.HistoryTimeOrderItemView
import com.norneno.uikit.recyclerlist.BaseListAdapter

/**
 * The client's orders: an active order as a countdown card, any other as a history card. A tap
 * on either reports the order; the end of a countdown reports its row.
 */
class OrderHistoryAdapter(
        private val onOrderClick: (Order) -> Unit,
        private val onTimeChanged: (position: Int) -> Unit
) : BaseListAdapter<Order, RecyclerView.ViewHolder>() {

    /**
     * Recomputed from the current order on every call, so an order that stops being active gets
     * the history card on its next rebind.
     */
    override fun getItemViewType(position: Int): Int =
            if (OrderStatusHelper.isActive(getItem(position))) ACTIVE_ORDER_TYPE else ORDER_TYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == ACTIVE_ORDER_TYPE) R.layout.list_item_history_time_order else R.layout.list_item_history_order
        return OrderViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    /**
     * Dispatches on the class of the view the inflated layout produced; a root of neither class is
     * left unbound.
     */
    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
        val order = getItem(position)
        val view = holder.itemView
        when (view) {
            is HistoryTimeOrderItemView -> view.bind(order, { onOrderClick(order) }, onTimeChanged, position)
            is HistoryOrderItemView -> view.bind(order) { onOrderClick(order) }
        }
    }

    /**
     * A bare holder; all the row state lives in the item views.
     */
    private class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private const val ORDER_TYPE = 0
        private const val ACTIVE_ORDER_TYPE = 1
    }
}
