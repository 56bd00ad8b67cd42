// Part of the stand-in for the chain's backend (see StubServer.kt): the reviews.
package com.norneno.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Reviews: `feedbacks` (a page of `count` reviews after `offset_id`, newest first: everyone's
 * published ones, the seed's, or with mode "user" all of the signed-in client's own), `order_feedbacks`
 * (the client's orders with no review yet) and `send_feedback` (stores the review unpublished, ties
 * it to its order and credits the review bonus of the regional settings to the client's balance and bonus history).
 */
object Reviews {

    fun feedbacks(state: StubState, request: StubRequest): StubAnswer {
        val clientId = clientId(state, request)
        val all = if (request.body.get("mode")?.asString == "user") {
            state.feedbacks.filter { it.get("client_id").asInt == clientId }
        } else {
            state.seed.getAsJsonArray("feedbacks").map { it.asJsonObject } +
                state.feedbacks.filter { it.get("onoff").asString == "on" }
        }.sortedByDescending { it.get("date").asString }
        val offsetId = request.body.get("offset_id")?.takeUnless { it.isJsonNull }?.asString
        val start = if (offsetId == null) 0 else all.indexOfFirst { it.get("id").asString == offsetId } + 1
        val page = all.drop(start).take(request.body.get("count")?.asInt ?: all.size)
        return StubAnswer.ok(JsonObject().apply { add("feedbacks", array(page)) })
    }

    fun orderFeedbacks(state: StubState, request: StubRequest): StubAnswer {
        val clientId = clientId(state, request) ?: return noSession()
        val open = openOrders(state, clientId).sortedByDescending { it.get("date").asString }.map {
            JsonObject().apply {
                add("id", it.get("id"))
                add("date", it.get("date"))
            }
        }
        return StubAnswer.ok(JsonObject().apply { add("orders", array(open)) })
    }

    fun sendFeedback(state: StubState, request: StubRequest): StubAnswer {
        val clientId = clientId(state, request) ?: return noSession()
        val body = request.body
        val text = body.get("text")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
        val status = body.get("status")?.takeUnless { it.isJsonNull }?.asString
        if (text.isBlank() || status !in setOf("positive", "negative")) {
            return StubAnswer.error(422, "A review needs a text and a positive or negative mark")
        }
        val orderId = body.get("order_id")?.takeUnless { it.isJsonNull }?.asString
        val order = orderId?.let { id -> openOrders(state, clientId).firstOrNull { it.get("id").asString == id } }
        if (orderId != null && order == null) return StubAnswer.error(422, "No such order to review")

        val client = state.clients[clientId]
        val id = 1000 + state.feedbacks.size + 1
        val photo = body.get("photo")?.takeUnless { it.isJsonNull }?.asString
        val feedback = JsonObject().apply {
            addProperty("id", id.toString())
            addProperty("date", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()))
            addProperty("text", text)
            addProperty("status", status)
            addProperty("image", photo?.let { "data:image/jpeg;base64,$it" })
            add("name", client?.get("name"))
            addProperty("onoff", "off")
            addProperty("client_id", clientId)
        }
        state.feedbacks += feedback
        order?.addProperty("feedback_id", id)
        val bonuses = state.seed.getAsJsonObject("menu").getAsJsonObject("regional_settings").getAsJsonObject("bonuses")
        if (client != null && bonuses.get("enable").asBoolean) {
            val credit = bonuses.getAsJsonObject("rules").getAsJsonObject("accrual").get("feedback").asDouble
            state.creditBonus(clientId, credit, "feedback", "Bonus for a review")
        }
        return StubAnswer.ok(JsonObject().apply { add("feedbacks", array(listOf(feedback))) })
    }

    private fun openOrders(state: StubState, clientId: Int): List<JsonObject> =
        state.orders[clientId].orEmpty().filter { it.get("feedback_id")?.isJsonNull ?: true }

    private fun array(items: List<JsonObject>) = JsonArray().apply { items.forEach { add(it.deepCopy()) } }

    private fun clientId(state: StubState, request: StubRequest): Int? = request.token?.let { state.sessions[it] }

    private fun noSession() = StubAnswer.error(401, "Session not found")
}
