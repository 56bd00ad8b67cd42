/*
 * Shows the orders a review can refer to as single text rows and reports the tapped order through
 * the listener. The loading row is switched through setLoadingEnabled, and rows are replaced
 * through setItems.
 */
package com.norneno.presentation.feature.feedback.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.feedback.OrderFeedback
import com.norneno.data.settings.AppDateSettings
import com.norneno.domain.utility.DateFormatter
import com.norneno.presentation.base.adapter.recycler.BaseRecyclerAdapter
import java.util.Locale

/** The orders a review can be about, one row per order date; a tap reports the order. */
class OrderFeedbackAdapter : BaseRecyclerAdapter<OrderFeedback, OrderFeedbackAdapter.OrderViewHolder>() {

    private var listener: ((OrderFeedback?) -> Unit)? = null
    /**
     * Built on first bind, using the app's date pattern and the default locale as they are at that
     * moment.
     */
    private val dateFormat by lazy { DateFormatter(AppDateSettings.getDatePattern(), Locale.getDefault()) }

    fun setOrderFeedbackListener(listener: (OrderFeedback?) -> Unit) {
        this.listener = listener
    }

    /** Whether the loading row follows the orders. */
    fun setRefreshing(refreshing: Boolean) = setLoadingEnabled(refreshing)

    /**
     * Null is treated as no orders, which empties the list just as clear does.
     */
    fun update(orders: List<OrderFeedback>?) = setItems(orders.orEmpty())

    fun clear() = setItems(emptyList())

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder =
        OrderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_order_feedback, parent, false) as TextView)

    override fun onBindItemViewHolder(holder: OrderViewHolder, position: Int) {
        val order = getItem(position)
        // An order without a date shows an empty row.
        holder.view.text = order.date?.let { dateFormat.format(it) }
        holder.view.setOnClickListener { listener?.invoke(order) }
    }

    class OrderViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)
}
