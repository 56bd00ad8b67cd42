// Part of the stand-in for the chain's backend (see StubServer.kt): the sales and notification lists.
package com.norneno.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The plain lists: `sales` (the seed's current sales) and `notifications` (the signed-in client's,
 * newest first; a guest has none).
 */
object Lists {

    fun sales(state: StubState): StubAnswer = StubAnswer.ok(JsonObject().apply {
        add("sales", state.seed.getAsJsonArray("sales").deepCopy())
    })

    fun notifications(state: StubState, request: StubRequest): StubAnswer {
        val clientId = request.token?.let { state.sessions[it] }
        // Reading the orders tells the client of their new statuses first.
        clientId?.let { Orders.current(state, it, System.currentTimeMillis()) }
        // The dates are "yyyy-MM-dd HH:mm:ss", so text order is time order; of two in the same
        // second the later added comes first.
        val items = clientId?.let { state.notificationsOf(it) }.orEmpty().asReversed()
            .sortedByDescending { it.get("date").asString }
        return StubAnswer.ok(JsonObject().apply {
            add("notifications", JsonArray().apply { items.forEach { add(it.deepCopy()) } })
        })
    }
}
