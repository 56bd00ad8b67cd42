package com.norneno.domain.helpers

import android.content.Context
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.history.OrderStatus
import com.norneno.presentation.utils.ThemeColors
import com.norneno.utils.ContextUtils
import com.norneno.utils.ResourceUtils

/**
 * What an order's status means to the screens. The server sends the status as the name of an
 * [OrderStatus]: "STATUS_CONFIRMED", "STATUS_IN_KITCHEN", "STATUS_IN_DONE", ...
 */
object OrderStatusHelper {

    /** Null for a status the app does not know. */
    fun getOrderStatus(order: Order): OrderStatus? = resolve(order.status)

    /** The status as the user reads it; an unknown status is shown as the server sent it. */
    fun getStatusText(status: String): String = when (resolve(status)) {
        OrderStatus.STATUS_NOT -> ResourceUtils.getString(R.string.order_status_not)
        OrderStatus.STATUS_CONFIRMED -> ResourceUtils.getString(R.string.order_status_confirmed)
        OrderStatus.STATUS_CANCELED -> ResourceUtils.getString(R.string.order_status_canceled)
        OrderStatus.STATUS_WAIT_TO_KITCHEN -> ResourceUtils.getString(R.string.order_status_wait_to_kitchen)
        OrderStatus.STATUS_IN_KITCHEN -> ResourceUtils.getString(R.string.order_status_in_kitchen)
        OrderStatus.STATUS_IN_COOKED -> ResourceUtils.getString(R.string.order_status_in_cooked)
        OrderStatus.STATUS_IN_ASSEMBLY -> ResourceUtils.getString(R.string.order_status_in_assembly)
        OrderStatus.STATUS_IN_WAIT_REMADE -> ResourceUtils.getString(R.string.order_status_in_wait_remade)
        OrderStatus.STATUS_IN_READY_TO_TRANSIT -> ResourceUtils.getString(R.string.order_status_in_ready_to_transit)
        OrderStatus.STATUS_IN_TRANSIT -> ResourceUtils.getString(R.string.order_status_in_transit)
        OrderStatus.STATUS_IN_DONE -> ResourceUtils.getString(R.string.order_status_in_done)
        null -> status
    }

    /** Done is green, not placed or cancelled red, and every other status the app's main colour. */
    fun getStatusColor(context: Context, status: String): Int = when (resolve(status)) {
        OrderStatus.STATUS_IN_DONE -> ContextUtils.getColorCompat(context, R.color.pea_green)
        OrderStatus.STATUS_NOT, OrderStatus.STATUS_CANCELED -> ContextUtils.getColorCompat(context, R.color.pinkish_red)
        else -> ThemeColors.getMainColor(context)
    }

    /** An order is active from its confirmation until it is done; not placed and cancelled ones never are. */
    fun isActive(order: Order): Boolean = when (resolve(order.status)) {
        null, OrderStatus.STATUS_NOT, OrderStatus.STATUS_CANCELED, OrderStatus.STATUS_IN_DONE -> false
        else -> true
    }

    /**
     * An active order counts down while its `timestamp_countdown` (epoch seconds) is still ahead;
     * afterwards, or without one, its time left is shown as text (TimeLeftFormatter).
     */
    fun hasCountdown(order: Order): Boolean {
        val countdownEnd = order.timestampCountdown?.toLongOrNull() ?: return false
        return isActive(order) && countdownEnd * 1000 > System.currentTimeMillis()
    }

    private fun resolve(status: String): OrderStatus? =
            OrderStatus.values().find { it.name == status }
}
