// Part of the stand-in for the chain's backend (see StubServer.kt): what the stub knows (seed data and what the app sent).
package com.norneno.stub

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * What the stub knows: the seed data (read-only) and what the app has sent so far, kept in memory.
 * Routes read and change it; requests arrive on the server's one dispatcher thread.
 */
class StubState(val seed: JsonObject) {
    /** Session token -> client id, filled when a client signs in. */
    val sessions = mutableMapOf<String, Int>()

    /** Client id -> profile (id, phone, name, date_of_birth, referral_code, balance). */
    val clients = mutableMapOf<Int, JsonObject>()

    /** Phone -> the last SMS code issued to it (`send_code`), until it signs in (Auth). */
    val smsCodes = mutableMapOf<String, String>()

    /** Phone -> what its `send_code` carried (name, date_of_birth, referral_code), for a new client. */
    val signUps = mutableMapOf<String, JsonObject>()

    /** Client id -> that client's saved addresses (Addresses), as the Address DTO's JSON. */
    private val addresses = mutableMapOf<Int, MutableList<JsonObject>>()

    /** Addresses saved so far; the next address's id is one more. */
    var addressCount = 0

    fun addressesOf(clientId: Int): MutableList<JsonObject> = addresses.getOrPut(clientId) { mutableListOf() }

    /** Client id -> that client's bonus history (the BonusReport DTO's JSON), in the order credited. */
    private val bonuses = mutableMapOf<Int, MutableList<JsonObject>>()

    fun bonusesOf(clientId: Int): MutableList<JsonObject> = bonuses.getOrPut(clientId) { mutableListOf() }

    /**
     * Credits [sum] bonuses of [type] (a BonusType's JSON name) to the client's balance and history,
     * available now and for [days] days.
     */
    fun creditBonus(clientId: Int, sum: Double, type: String, description: String, days: Int = 30) {
        val client = clients[clientId] ?: return
        client.addProperty("balance", (client.get("balance")?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0) + sum)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val now = System.currentTimeMillis()
        bonusesOf(clientId) += JsonObject().apply {
            addProperty("id", "b${++bonusCount}")
            addProperty("date", format.format(Date(now)))
            addProperty("date_available", format.format(Date(now)))
            addProperty("date_expire", format.format(Date(now + days * 86_400_000L)))
            addProperty("type", type)
            addProperty("sum", sum)
            addProperty("spent_sum", 0.0)
            addProperty("description", description)
        }
    }

    private var bonusCount = 0

    /** Device id -> the update counts it reported (`statistics`), added up. */
    val updateCounts = mutableMapOf<String, Int>()

    /**
     * Client id -> that client's orders as the app reads them (the Order DTO's JSON), in the order
     * they were placed. An order holding `placed_at` (epoch ms) advances its status with time (Orders).
     */
    val orders = mutableMapOf<Int, MutableList<JsonObject>>()

    /** Orders placed so far (guests' included); the next order's id is one more. */
    var orderCount = 0

    /** Transaction id -> the order an online payment pays (`order_create`); the payment pages read it. */
    val transactions = mutableMapOf<Int, JsonObject>()

    /**
     * The billing stand-in's only way to "pay": a test's own call marks the transaction paid, so its
     * payment pages lead to the success URL; the order is confirmed and its status clock starts.
     */
    fun markPaid(transactionId: Int) {
        val order = transactions.getValue(transactionId)
        order.addProperty("paid", true)
        order.addProperty("status_order", "STATUS_CONFIRMED")
        order.addProperty("placed_at", System.currentTimeMillis())
    }

    /** The reviews clients have sent (Reviews), each with its `client_id`; unpublished ("onoff": "off"). */
    val feedbacks = mutableListOf<JsonObject>()

    /** Client id -> that client's notifications; the seed's `notifications` are every client's first ones. */
    private val notifications = mutableMapOf<Int, MutableList<JsonObject>>()

    fun notificationsOf(clientId: Int): MutableList<JsonObject> = notifications.getOrPut(clientId) {
        seed.getAsJsonArray("notifications").map { it.asJsonObject.deepCopy() }.toMutableList()
    }

    /** Adds a notification for the client, dated now; Orders.current calls it on a status change. */
    fun addNotification(clientId: Int, title: String?, message: String) {
        notificationsOf(clientId) += JsonObject().apply {
            addProperty("id", "n${++notificationCount}")
            addProperty("date", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()))
            addProperty("title", title)
            addProperty("message", message)
        }
    }

    private var notificationCount = 0
}
