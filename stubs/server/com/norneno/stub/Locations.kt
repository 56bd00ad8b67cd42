// Part of the stand-in for the chain's backend (see StubServer.kt): the countries, cities and districts.
package com.norneno.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * `locations`: the seed's countries, or with `"all": false` only the country of the request's zone
 * (every country when the request has no zone), plus the time of the answer.
 */
object Locations {

    fun answer(state: StubState, request: StubRequest): StubAnswer {
        val countries = state.seed.getAsJsonArray("countries")
        val all = request.body.get("all")?.asBoolean ?: true
        val chosen = if (all || request.zone == null) countries else {
            val match = countries.filter { it.asJsonObject.get("zone").asString == request.zone }
            if (match.isEmpty()) return StubAnswer.error(404, "No country for zone ${request.zone}")
            JsonArray().apply { match.forEach { add(it) } }
        }
        return StubAnswer.ok(JsonObject().apply {
            add("countries", chosen.deepCopy())
            addProperty("request_timestamp", System.currentTimeMillis())
        })
    }
}
