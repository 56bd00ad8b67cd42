// Part of the stand-in for the chain's backend (see StubServer.kt): the devices' update statistics.
package com.norneno.stub

import com.google.gson.JsonObject

/**
 * `statistics`: records the update counter a device sends ({"update_count": n}) under its device
 * id, adding it to what that device sent before, and answers with the device's total.
 */
object Statistics {

    fun answer(state: StubState, request: StubRequest): StubAnswer {
        val count = request.body.get("update_count")?.asInt ?: 0
        val device = request.deviceId ?: ""
        val total = (state.updateCounts[device] ?: 0) + count
        state.updateCounts[device] = total
        return StubAnswer.ok(JsonObject().apply { addProperty("update_count", total) })
    }
}
