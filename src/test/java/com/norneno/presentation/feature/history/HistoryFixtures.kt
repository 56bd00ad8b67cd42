/*
 * Builds orders as the server's JSON for the history tests, both to seed the stub's state and to
 * parse into Order DTOs for the rule tests. orderJson fills a fixed order around a number, a
 * placed time and a status, and adds pickup_address only when a pickup point is passed. order
 * parses that JSON through the app's shared Gson. with edits an object in place, so a test can
 * override or drop single fields before seeding or parsing. Every date goes through date, so all
 * timestamps share one pattern.
 */
package com.norneno.presentation.feature.history

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norneno.data.dto.history.Order
import com.norneno.data.ws.api.GsonProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Orders as the server sends them (the Order DTO's JSON), for the stub's state and for the rules. */
object HistoryFixtures {

    /** The seed's first pickup point of Tolyatti. */
    val PICKUP: JsonObject = JsonParser.parseString(
        """{"id": 1001, "name": "Shinsei Avtozavodsky", "address": "Lenina 10", "longitude": 49.3461, "latitude": 53.5303}"""
    ).asJsonObject

    /**
     * SimpleDateFormat uses the JVM's default time zone here, and Locale.US keeps the digits and
     * separators independent of the test machine's locale; milliseconds are dropped.
     */
    fun date(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(millis))

    /**
     * A delivery order (or a pickup one with [pickup]) of two Philadelphia with two soy sauces and
     * a food that left the menu, with bonuses earned and spent.
     */
    fun orderJson(number: Int, placedMillis: Long, status: String, pickup: JsonObject? = null): JsonObject =
        JsonParser.parseString(
            """{
              "id": "o$number", "order_number": "$number", "total": 1240.0, "date": "${date(placedMillis)}",
              "status_order": "$status", "prepayment": false, "payment_method": "Cash",
              "sender_name": "Anna", "sender_phone": "+79270000001",
              "recipient_name": "Boris", "recipient_phone": "+79270000002",
              "street": "Mira", "home": "5", "apartment": "12", "district_name": "Avtozavodsky",
              "comment": "Ring twice", "persons": "2",
              "cart": {
                "discount_items": 10, "delivery": 0,
                "items": [
                  {"id": 10011, "name": "Philadelphia - 8 pcs", "count": 2, "cost": 390.0, "article": "A10011",
                   "modifiers": [{"id": 311, "name": "Soy sauce", "cost": 20.0, "count": 2}]},
                  {"id": 99, "name": "Old roll", "count": 1, "cost": 100.0, "article": "GONE", "modifiers": []}
                ],
                "bonuses": {"accrual": {"sum": 62.0, "ids": []}, "withdraw": {"sum": 30.0, "ids": []}}
              },
              "actions": [{"date": "${date(placedMillis)}", "status": "STATUS_CONFIRMED"}, {"date": "${date(placedMillis + 60_000)}", "status": "$status"}]
            }"""
        ).asJsonObject.apply { if (pickup != null) add("pickup_address", pickup.deepCopy()) }

    /**
     * Parsing through GsonProvider maps the JSON field names exactly as the app does for server
     * replies.
     */
    fun order(json: JsonObject): Order = GsonProvider.gson.fromJson(json, Order::class.java)

    /**
     * Mutates and returns the receiver, so it chains straight after orderJson; pairs are applied
     * in order, so a later pair for the same key wins.
     */
    fun JsonObject.with(vararg values: Pair<String, Any?>): JsonObject = apply {
        // A Long such as placed_at takes the Number branch and stays numeric; a String or any
        // other type is stored as its toString().
        values.forEach { (key, value) ->
            when (value) {
                // A null value deletes the key, which is how a test strips a field the fixture
                // always has, such as the recipient on a pickup order.
                null -> remove(key)
                is Boolean -> addProperty(key, value)
                is Number -> addProperty(key, value)
                is JsonArray -> add(key, value)
                else -> addProperty(key, value.toString())
            }
        }
    }
}
