// Part of the stand-in for the chain's backend (see StubServer.kt): placing and pricing an order.
package com.norneno.stub

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * `order_create`: prices the sent cart from the seed (parameter and modifier costs, the district's
 * delivery terms, the regional discounts and bonus rules), refuses an order under the minimum sum
 * (422), and stores it in [StubState.orders] in the order history's JSON form. An online payment
 * gets a transaction (unpaid until a test's own [StubState.markPaid]); a Google Pay one also gets the 3DS urls.
 */
object OrderCreate {

    fun create(state: StubState, request: StubRequest, baseUrl: String): StubAnswer {
        val body = request.body
        val menu = state.seed.getAsJsonObject("menu")
        val regional = menu.getAsJsonObject("regional_settings")
        val (city, district) = findDistrict(state, body.int("city_id"), body.int("district_id"))
            ?: return StubAnswer.error(404, "Unknown city or district")
        val isPickup = body.get("delivery_method")?.asString == "pickup" || city.str("mode") == "pickup"
        val payment = regional.getAsJsonArray("payments").map { it.asJsonObject }
            .firstOrNull { it.str("id") == body.get("payment_id")?.asString }
            ?: return StubAnswer.error(422, "Unknown payment method")
        val pickup = if (isPickup) {
            city.getAsJsonArray("pickups")?.map { it.asJsonObject }?.firstOrNull { it.int("id") == body.int("pickup_address_id") }
                ?: return StubAnswer.error(422, "Unknown pickup point")
        } else null

        val lines = body.getAsJsonArray("items")?.map { priceLine(menu, it.asJsonObject) ?: return StubAnswer.error(422, "Unknown item") }
        if (lines.isNullOrEmpty()) return StubAnswer.error(422, "The cart is empty")

        val sum = lines.sumOf { it.sum }
        val minimumBase = lines.filter { it.settings("cart_settings", "minimum_sum") }.sumOf { it.sum }
        val terms = district.getAsJsonObject("delivery")
        val minimum = if (isPickup) regional.getAsJsonObject("pickup")?.dbl("minimum_sum") ?: 0.0 else terms.dbl("minimum_order_amount")
        if (minimumBase < minimum) return StubAnswer.error(422, "The minimum order sum is $minimum")

        val discountBase = lines.filter { it.settings("cart_settings", "discount") }.sumOf { it.sum }
        val itemsDiscount = discountBase * (regional.getAsJsonObject("items")?.dbl("discount") ?: 0.0) / 100
        val pickupDiscountSettings = regional.getAsJsonObject("pickup")?.takeIf { isPickup && it.get("enable")?.asBoolean == true }
            ?.getAsJsonObject("discount")?.takeIf { sum >= it.dbl("from_sum") }
        val pickupDiscount = pickupDiscountSettings?.let {
            if (it.str("type") == "fixed") it.dbl("amount") else discountBase * it.dbl("amount") / 100
        } ?: 0.0
        val summation = pickupDiscountSettings?.get("summation")?.asBoolean == true
        val discount = minOf(if (summation) itemsDiscount + pickupDiscount else maxOf(itemsDiscount, pickupDiscount), discountBase)

        val clientId = request.token?.let { state.sessions[it] }
        val client = clientId?.let { state.clients[it] }
        val bonusRules = regional.getAsJsonObject("bonuses")
        val bonusesOn = bonusRules?.get("enable")?.asBoolean == true
        val withdrawPercent = bonusRules?.getAsJsonObject("rules")?.getAsJsonObject("withdraw")?.dbl("items") ?: 0.0
        val withdrawBase = minOf(lines.filter { it.settings("bonuses_settings", "withdraw") }.sumOf { it.sum }, sum - discount)
        val balance = client?.dbl("balance") ?: 0.0
        val bonus = body.dbl("bonuses")
        if (bonus > 0 && (!bonusesOn || bonus > balance + 0.001 || bonus > withdrawBase * withdrawPercent / 100 + 0.001)) {
            return StubAnswer.error(422, "Too many bonuses")
        }

        val freeDeliveryBase = lines.filter { it.settings("cart_settings", "free_delivery") }.sumOf { it.sum } -
            if (bonusRules?.get("free_delivery")?.asBoolean == true) 0.0 else bonus
        val delivery = when {
            isPickup || !terms.get("paid_delivery_mode").asBoolean -> 0.0
            terms.dbl("free_delivery_from") > 0 && freeDeliveryBase >= terms.dbl("free_delivery_from") -> 0.0
            else -> terms.dbl("cost_of_delivery")
        }
        val accrualRules = bonusRules?.getAsJsonObject("rules")?.getAsJsonObject("accrual")
        val accrual = if (!bonusesOn || client == null || accrualRules == null || (bonus > 0 && accrualRules.get("withdraw")?.asBoolean != true)) 0.0 else {
            val base = minOf(lines.filter { it.settings("bonuses_settings", "accrual") }.sumOf { it.sum }, sum - discount) -
                if (accrualRules.get("decrease")?.asBoolean == true) bonus else 0.0
            (base * accrualRules.dbl("items") / 100).coerceAtLeast(0.0)
        }
        val total = sum - discount + delivery - bonus

        val id = ++state.orderCount
        val type = payment.str("type")
        val online = type == "online" || type == "google_pay"
        val now = format(Date())
        val fields = body.getAsJsonObject("fields") ?: JsonObject()
        val order = JsonObject().apply {
            addProperty("id", id.toString())
            addProperty("order_number", (1000 + id).toString())
            add("cart", JsonObject().apply {
                addProperty("discount_items", itemsDiscount.toInt())
                addProperty("delivery", delivery.toInt())
                // The pickup discount as a money amount; an order without one has none.
                if (pickupDiscount > 0) {
                    addProperty("discount_pickup", pickupDiscount.toString())
                    addProperty("discount_pickup_type", "fixed")
                }
                add("items", JsonArray().apply { lines.forEach { add(it.json) } })
                add("bonuses", JsonObject().apply {
                    add("accrual", if (accrual > 0) transaction(accrual, id) else JsonNull.INSTANCE)
                    add("withdraw", if (bonus > 0) transaction(bonus, id) else JsonNull.INSTANCE)
                })
            })
            addProperty("total", total)
            FIELDS.forEach { add(it, fields.get(it) ?: JsonNull.INSTANCE) }
            addProperty("date", now)
            addProperty("status_order", if (online) STATUS_UNPAID else STATUS_CONFIRMED)
            add("date_preorder", body.get("date_preorder") ?: JsonNull.INSTANCE)
            addProperty("prepayment", online)
            addProperty("payment_method", payment.str("name"))
            addProperty("delivery_method", if (isPickup) "pickup" else "delivery")
            addProperty("district_name", district.str("name"))
            add("pickup_address", pickup?.deepCopy() ?: JsonNull.INSTANCE)
            add("actions", JsonArray().apply { add(JsonObject().apply { addProperty("date", now); addProperty("status", if (online) STATUS_UNPAID else STATUS_CONFIRMED) }) })
            add("feedback_id", JsonNull.INSTANCE)
            // Kept for the order history: whose order it is.
            addProperty("client_id", clientId)
            addProperty("device_id", request.deviceId)
        }
        // The order history lists a signed-in client's orders; an unpaid online order starts its
        // status clock (placed_at) only once it is paid.
        if (!online) order.addProperty("placed_at", System.currentTimeMillis())
        if (clientId != null) state.orders.getOrPut(clientId) { mutableListOf() } += order
        if (bonus > 0 && client != null) client.addProperty("balance", balance - bonus)

        val transactionId = if (online) (state.transactions.size + 1).also { state.transactions[it] = order } else null
        return StubAnswer.ok(JsonObject().apply {
            addProperty("order_id", id.toString())
            addProperty("order_number", order.str("order_number"))
            addProperty("total", total)
            addProperty("transaction_id", transactionId)
            add("d3s", if (type == "google_pay") Payments.d3s(baseUrl, transactionId!!) else JsonNull.INSTANCE)
        })
    }

    /** One sent line {"id": parameter id, "count", "modifiers": [{"id", "count"}]} priced from the seed menu. */
    private fun priceLine(menu: JsonObject, line: JsonObject): Line? {
        val parameterId = line.int("id")
        val food = menu.getAsJsonArray("categories").flatMap { it.asJsonObject.getAsJsonArray("foods") ?: JsonArray() }
            .map { it.asJsonObject }
            .firstOrNull { food -> food.getAsJsonArray("parameters").any { it.asJsonObject.int("id") == parameterId } } ?: return null
        val parameter = food.getAsJsonArray("parameters").map { it.asJsonObject }.first { it.int("id") == parameterId }
        val known = parameter.getAsJsonArray("categoryModifiers")?.flatMap { it.asJsonObject.getAsJsonArray("modifiers") ?: JsonArray() }
            ?.map { it.asJsonObject }.orEmpty()
        val modifiers = line.getAsJsonArray("modifiers")?.map { sent ->
            val modifier = known.firstOrNull { it.int("id") == sent.asJsonObject.int("id") } ?: return null
            modifier.deepCopy().apply { addProperty("count", sent.asJsonObject.int("count")) }
        }.orEmpty().filter { it.int("count") > 0 }
        val count = line.int("count")
        if (count <= 0) return null
        val cost = parameter.dbl("cost") + modifiers.sumOf { it.dbl("cost") * it.int("count") }
        val json = JsonObject().apply {
            addProperty("id", parameterId)
            addProperty("name", food.str("name"))
            addProperty("count", count)
            addProperty("cost", cost)
            addProperty("article", parameter.str("article"))
            add("modifiers", JsonArray().apply { modifiers.forEach { add(it) } })
        }
        return Line(food, cost * count, json)
    }

    private class Line(val food: JsonObject, val sum: Double, val json: JsonObject) {
        /** A food without the settings object takes part in everything. */
        fun settings(group: String, name: String) = food.getAsJsonObject(group)?.get(name)?.asBoolean ?: true
    }

    private fun findDistrict(state: StubState, cityId: Int, districtId: Int): Pair<JsonObject, JsonObject>? {
        val city = state.seed.getAsJsonArray("countries").flatMap { it.asJsonObject.getAsJsonArray("cities") }
            .map { it.asJsonObject }.firstOrNull { it.int("id") == cityId } ?: return null
        val district = city.getAsJsonArray("districts").map { it.asJsonObject }.firstOrNull { it.int("id") == districtId } ?: return null
        return city to district
    }

    private fun transaction(sum: Double, id: Int) = JsonObject().apply {
        addProperty("sum", sum)
        add("ids", JsonArray().apply { add(id) })
    }

    private fun format(date: Date) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date)

    private fun JsonObject.int(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asInt ?: 0
    private fun JsonObject.dbl(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0
    private fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    /** The order fields the order form sends, named as in the order history. */
    private val FIELDS = listOf("sender_name", "sender_phone", "recipient_name", "recipient_phone", "street", "zip_code", "home",
        "housing", "entrance", "entrance_code", "floor", "apartment", "change", "persons", "discount", "comment", "postcard")

    const val STATUS_UNPAID = "STATUS_NOT"
    const val STATUS_CONFIRMED = "STATUS_CONFIRMED"
}
