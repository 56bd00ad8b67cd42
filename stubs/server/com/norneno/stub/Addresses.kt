// Part of the stand-in for the chain's backend (see StubServer.kt): the signed-in client's saved addresses.
package com.norneno.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The signed-in client's saved addresses: `address_list`, and `address_action`, whose `action` adds
 * ("add": a name and a district of the seed are needed), changes ("update") or removes ("delete")
 * the address `address_id`; both answer the addresses after it.
 */
object Addresses {

    /**
     * Copied from the request body on add and update; a field absent from the body is stored as
     * JSON null (Gson's add with null), so an update clears any field it leaves out.
     */
    private val FIELDS = listOf("name", "type", "street", "home", "housing", "entrance", "entrance_code", "floor", "apartment", "zip_code")

    fun list(state: StubState, request: StubRequest): StubAnswer {
        val clientId = clientId(state, request) ?: return noSession()
        return answer(state, clientId)
    }

    /**
     * The address is looked up before the action is checked, so any action other than "add" on an
     * unknown id, even an unknown action, answers 404 rather than 422; "delete" needs no name or
     * district.
     */
    fun action(state: StubState, request: StubRequest): StubAnswer {
        val clientId = clientId(state, request) ?: return noSession()
        val body = request.body
        val addresses = state.addressesOf(clientId)
        val action = body.text("action")
        val existing = body.text("address_id")?.let { id -> addresses.firstOrNull { it.text("id") == id } }
        if (action != "add" && existing == null) return StubAnswer.error(404, "No such address")
        if (action == "delete") {
            addresses.remove(existing)
            return answer(state, clientId)
        }
        if (action != "add" && action != "update") return StubAnswer.error(422, "Unknown action: $action")
        if (body.text("name").isNullOrBlank()) return StubAnswer.error(422, "Enter the address name")
        // The id must match a district somewhere in the seed's countries and cities; an unknown or
        // missing id answers 422.
        val district = body.text("district_id")?.let { districtName(state, it) }
            ?: return StubAnswer.error(422, "Choose the district")
        // A new address takes the incremented addressCount (1 for the first) and joins the list
        // before its fields are set; an update changes the stored object in place.
        val address = existing ?: JsonObject().apply {
            addProperty("id", ++state.addressCount)
            addresses += this
        }
        FIELDS.forEach { field -> address.add(field, body.get(field)?.deepCopy()) }
        // Stored as a number: a body value of "7" becomes 7.
        address.addProperty("district_id", body.get("district_id").asInt)
        address.addProperty("district_name", district)
        return answer(state, clientId)
    }

    private fun districtName(state: StubState, districtId: String): String? =
        state.seed.getAsJsonArray("countries").flatMap { it.asJsonObject.getAsJsonArray("cities") }
            .flatMap { it.asJsonObject.getAsJsonArray("districts") }
            .firstOrNull { it.asJsonObject.get("id").asString == districtId }?.asJsonObject?.get("name")?.asString

    /**
     * Deep copies keep later changes to the stored addresses out of an answer already built.
     */
    private fun answer(state: StubState, clientId: Int) = StubAnswer.ok(JsonObject().apply {
        add("items", JsonArray().apply { state.addressesOf(clientId).forEach { add(it.deepCopy()) } })
    })

    private fun clientId(state: StubState, request: StubRequest): Int? = request.token?.let { state.sessions[it] }

    private fun noSession() = StubAnswer.error(401, "Session not found")

    /**
     * JSON null counts as absent; a number reads as its text, so an id of 3 matches "3".
     */
    private fun JsonObject.text(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
}
