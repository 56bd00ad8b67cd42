/*
 * Shows a past order as a card row. bind wires the click callback and fills the prepayment marker,
 * status badge, total, date and pickup text from one Order. The status text and the badge color
 * both come from OrderStatusHelper keyed by order.status. The pickup line is built by
 * OrderPickupFormatter from the whole order.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.history.Order
import com.norneno.domain.helpers.OrderStatusHelper
import com.norneno.extensions.bindView
import com.norneno.presentation.base.view.IconDateTextView
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.feature.history.formatters.OrderPickupFormatter

class HistoryOrderItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr) {

    private val statusTextView: TextView by bindView(R.id.history_item_status)
    private val prepayment: View by bindView(R.id.history_item_prepayment)
    private val costTextView: CostTextView by bindView(R.id.history_item_cost)
    private val dateTextView: IconDateTextView by bindView(R.id.history_item_date)
    private val pickupTextView: IconDateTextView by bindView(R.id.history_item_pickup)

    fun bind(order: Order, onClick: (() -> Unit)?) {
        // The listener is set even when onClick is null; a click then does nothing.
        setOnClickListener { onClick?.invoke() }

        // GONE rather than INVISIBLE, so an order without prepayment leaves no empty slot.
        prepayment.visibility = if (order.prepayment) View.VISIBLE else View.GONE

        val statusColor = OrderStatusHelper.getStatusColor(context, order.status)
        // MULTIPLY multiplies the badge background's pixels by the status color, so a white badge
        // takes exactly that color while darker parts stay dark.
        val colorFilter = PorterDuffColorFilter(statusColor, PorterDuff.Mode.MULTIPLY)
        statusTextView.background.colorFilter = colorFilter
        statusTextView.setText(OrderStatusHelper.getStatusText(order.status))
        costTextView.setCost(order.total)
        dateTextView.setDate(order.date)

        val pickupText = OrderPickupFormatter.format(order)
        pickupTextView.setText(pickupText)
    }
}
