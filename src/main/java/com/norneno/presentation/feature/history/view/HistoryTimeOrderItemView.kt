/*
 * Shows an active order as a card with a live countdown, the order time, the status, a prepayment
 * marker and a route button to the pickup point. bind stores the order, the finish callback and
 * the position, then updateTimer either starts an OrderCountdownTimer whose ticks write into the
 * timer view or, when OrderStatusHelper reports no countdown, shows a fixed time-left text. The
 * timer is restarted on attach and cancelled on detach, and each restart cancels the previous
 * countdown first. When a countdown finishes, the stored position is handed to onTimeChanged.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.history.Order
import com.norneno.domain.utility.DateFormatter
import com.norneno.domain.helpers.OrderStatusHelper
import com.norneno.extensions.bindView
import com.norneno.presentation.utils.ThemeColors.getMainColor
import com.norneno.utils.ResourceUtils.getString
import com.norneno.extensions.setVisible
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.feature.history.formatters.TimeLeftFormatter
import com.norneno.presentation.feature.history.timer.OrderCountdownTimer
import com.norneno.presentation.utils.ExternalNavigator
import java.util.Locale

class HistoryTimeOrderItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr) {

    private val timer: TextView by bindView(R.id.history_item_timer)
    private val date: TextView by bindView(R.id.history_item_time_date)
    private val status: TextView by bindView(R.id.history_item_time_status)
    private val prepayment: View by bindView(R.id.history_item_time_prepayment)
    private val routeContainer: View by bindView(R.id.history_item_route_container)
    private val itemRoute: View by bindView(R.id.history_item_route)
    private val showDetails: View by bindView(R.id.history_item_show_details)
    /**
     * The current countdown, kept so it can be cancelled before a restart and on detach.
     */
    private var countdown: OrderCountdownTimer? = null
    /**
     * Null until the first bind; updateTimer does nothing while it is null.
     */
    private var order: Order? = null

    private var onTimeChanged: ((position: Int) -> Unit)? = null
    /**
     * The row position passed to onTimeChanged when this view's countdown finishes.
     */
    private var position: Int = 0
    private val dateFormatter = DateFormatter("HH:mm", Locale.getDefault())

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Both action views take the theme's main color once inflation has created the child
        // views.
        itemRoute.setBackgroundColor(getMainColor(context))
        showDetails.setBackgroundColor(getMainColor(context))
    }

    /**
     * Order, callback and position are stored before updateTimer, which reads all three.
     */
    fun bind(order: Order, onClick: (() -> Unit)?, onTimeChanged: ((position: Int) -> Unit)?, position: Int) {
        this.order = order

        this.onTimeChanged = onTimeChanged
        this.position = position

        setOnClickListener { onClick?.invoke() }
        updateTimer()

        val orderTimeText = getString(R.string.history_order_time)
        // The resource string is the format pattern and the HH:mm time is its argument, for
        // example 14:05.
        val orderTime = String.format(orderTimeText, dateFormatter.format(order.date))
        date.text = orderTime

        val orderStatusText = getString(R.string.history_order_status)
        val orderStatus = StringBuilder("$orderStatusText ")
                .append(OrderStatusHelper.getStatusText(order.status))
                .toString()
        status.text = orderStatus

        prepayment.visibility = if (order.prepayment) View.VISIBLE else View.GONE

        val pickupAddress = order.pickupAddress
        // The route button is shown only for an address that has both coordinates.
        val isReadyToRoute = pickupAddress != null && pickupAddress.latitude != null && pickupAddress.longitude != null
        routeContainer.setVisible(isReadyToRoute)
        routeContainer.setOnClickListener {
            // The click re-checks the captured address and also requires a name. Any missing piece
            // makes the click do nothing, so a visible container whose address lacks a name does
            // nothing.
            pickupAddress ?: return@setOnClickListener
            val name = pickupAddress.name ?: return@setOnClickListener
            ExternalNavigator.navigateToRoute(
                    context,
                    name,
                    pickupAddress.address,
                    pickupAddress.latitude?.toDouble() ?: return@setOnClickListener,
                    pickupAddress.longitude?.toDouble() ?: return@setOnClickListener
            )
        }
    }

    private fun updateTimer() {
        // The running countdown is stopped before a new one replaces it on a rebind or reattach.
        countdown?.cancel()

        val order = this.order ?: return

        // With a countdown, the ticks supply the text. Otherwise the text is set once from
        // minutesToDone.
        if (OrderStatusHelper.hasCountdown(order)) {
            val countdown = OrderCountdownTimer(order)
            countdown.setOnFinishListener { onTimeChanged?.invoke(position) }
            countdown.setOnTickListener { timer.text = it }
            this.countdown = countdown
            this.countdown?.start()
        } else {
            timer.text = TimeLeftFormatter.format(order.minutesToDone)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts the countdown when the view is attached again, since detaching cancelled it.
        updateTimer()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the ticks while the view is detached. The reference stays and is replaced on the
        // next updateTimer.
        countdown?.cancel()
    }
}
