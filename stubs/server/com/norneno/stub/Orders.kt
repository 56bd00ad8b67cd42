// Part of the stand-in for the chain's backend (see StubServer.kt): the order history and its statuses.
package com.norneno.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * `orders`: one page (`page` from 1, `page_size`, optional `state` = status) of the signed-in
 * client's orders, newest first; 401 without a session.
 *
 * An order placed through the stub holds `placed_at` (epoch ms) and its `minutes_to_done` at that
 * time (60 when absent); its status then moves on with the clock: confirmed, in the kitchen after
 * 10% of that time, being packed after 60%, ready (pickup) or on the way (delivery) after 85%, done
 * at 100%. Each answer carries the status reached, the minutes left, the countdown end
 * (`timestamp_countdown`, epoch seconds) and one action per status passed. Cancelled and never
 * placed (unpaid) orders stay as they are. A status reached since the client was last told gets a
 * notification, when the orders or the notifications are read.
 */
object Orders {

    private val stages = listOf(0.0 to "STATUS_CONFIRMED", 0.1 to "STATUS_IN_KITCHEN", 0.6 to "STATUS_IN_ASSEMBLY", 0.85 to null, 1.0 to "STATUS_IN_DONE")

    /** The time to done of an order placed without `minutes_to_done`. */
    private const val DEFAULT_MINUTES = 60L

    fun answer(state: StubState, request: StubRequest): StubAnswer {
        val clientId = request.token?.let { state.sessions[it] } ?: return StubAnswer.error(401, "Session not found")
        val page = request.body.get("page")?.asInt ?: 1
        val pageSize = request.body.get("page_size")?.asInt ?: 20
        val status = request.body.get("state")?.takeUnless { it.isJsonNull }?.asString
        val now = System.currentTimeMillis()
        val orders = current(state, clientId, now)
                .filter { status == null || it.get("status_order").asString == status }
                .sortedByDescending { it.get("date").asString }
        return StubAnswer.ok(JsonObject().apply {
            add("orders", JsonArray().apply { orders.drop((page - 1) * pageSize).take(pageSize).forEach { add(it) } })
        })
    }

    /** How a notification tells each status that the clock reaches. */
    private val told = mapOf("STATUS_IN_KITCHEN" to "is being cooked", "STATUS_IN_ASSEMBLY" to "is being packed",
        "STATUS_IN_READY_TO_TRANSIT" to "is ready for pickup", "STATUS_IN_TRANSIT" to "is on the way", "STATUS_IN_DONE" to "is done")

    /**
     * The client's orders as they stand at [now]. Each order whose status has moved on since the
     * client was last told (`notified_status`; at first the status it was placed with) gets a notification.
     */
    fun current(state: StubState, clientId: Int, now: Long): List<JsonObject> = state.orders[clientId].orEmpty().map { order ->
        advance(order, now).also {
            val reached = it.get("status_order")?.asString
            val last = order.get("notified_status")?.asString ?: order.get("status_order")?.asString
            if (reached != last && reached in told) {
                state.addNotification(clientId, "Order ${order.get("order_number")?.asString.orEmpty()}", "Your order ${told[reached]}.")
                order.addProperty("notified_status", reached)
            }
        }
    }

    /** A copy of [order] as it stands at [now]. */
    private fun advance(order: JsonObject, now: Long): JsonObject {
        val copy = order.deepCopy()
        copy.remove("notified_status")
        val placedAt = copy.remove("placed_at")?.asLong ?: return copy
        val status = copy.get("status_order")?.asString
        if (status == "STATUS_CANCELED" || status == "STATUS_NOT") return copy
        val totalMillis = (copy.get("minutes_to_done")?.asString?.toLongOrNull() ?: DEFAULT_MINUTES) * 60_000
        val isPickup = copy.get("pickup_address")?.isJsonObject == true
        val actions = JsonArray()
        stages.forEach { (share, name) ->
            val at = placedAt + (totalMillis * share).toLong()
            if (at <= now) {
                val reached = name ?: if (isPickup) "STATUS_IN_READY_TO_TRANSIT" else "STATUS_IN_TRANSIT"
                copy.addProperty("status_order", reached)
                actions.add(JsonObject().apply {
                    addProperty("date", format(at))
                    addProperty("status", reached)
                })
            }
        }
        val end = placedAt + totalMillis
        copy.addProperty("minutes_to_done", (((end - now).coerceAtLeast(0L) + 59_999) / 60_000).toString())
        copy.addProperty("timestamp_countdown", (end / 1000).toString())
        copy.add("actions", actions)
        return copy
    }

    private fun format(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(millis))
}
