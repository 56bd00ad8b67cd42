// Part of the stand-in for the chain's backend (see StubServer.kt): the client's bonus history.
package com.norneno.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * `bonus_reports`: a page of `count` reports of the signed-in client's bonus history after the
 * report `offset_id`, newest first (StubState.creditBonus adds them).
 */
object Bonuses {

    fun reports(state: StubState, request: StubRequest): StubAnswer {
        val clientId = request.token?.let { state.sessions[it] } ?: return StubAnswer.error(401, "Session not found")
        // Dates are "yyyy-MM-dd HH:mm:ss", so text order is time order; of two in the same second
        // the later added comes first.
        val all = state.bonusesOf(clientId).asReversed().sortedByDescending { it.get("date").asString }
        val offsetId = request.body.get("offset_id")?.takeUnless { it.isJsonNull }?.asString
        val start = if (offsetId == null) 0 else all.indexOfFirst { it.get("id").asString == offsetId } + 1
        val page = all.drop(start).take(request.body.get("count")?.asInt ?: all.size)
        return StubAnswer.ok(JsonObject().apply { add("items", JsonArray().apply { page.forEach { add(it.deepCopy()) } }) })
    }
}
