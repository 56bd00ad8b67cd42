// Part of the stand-in for the chain's backend (see StubServer.kt): the client's profile and logout.
package com.norneno.stub

import com.google.gson.JsonNull
import com.google.gson.JsonObject

/**
 * The signed-in client's profile: `client_info`, `update_profile` (a birthday, once set, cannot be
 * changed: 422) and `logout` (the session ends). Without a session each answers 401.
 */
object Profile {

    fun clientInfo(state: StubState, request: StubRequest): StubAnswer {
        val client = client(state, request) ?: return noSession()
        return StubAnswer.ok(JsonObject().apply { add("client", client.deepCopy()) })
    }

    fun updateProfile(state: StubState, request: StubRequest): StubAnswer {
        val client = client(state, request) ?: return noSession()
        val birthday = request.body.get("date_of_birth")?.takeUnless { it.isJsonNull }?.asString
        val saved = client.get("date_of_birth")?.takeUnless { it.isJsonNull }?.asString
        if (saved != null && birthday != null && birthday != saved) {
            return StubAnswer.error(422, "The birthday can be set only once")
        }
        request.body.get("name")?.let { client.add("name", it) }
        if (birthday != null) client.addProperty("date_of_birth", birthday)
        return StubAnswer.ok(JsonObject().apply { add("client", client.deepCopy()) })
    }

    fun logout(state: StubState, request: StubRequest): StubAnswer {
        client(state, request) ?: return noSession()
        request.token?.let { state.sessions.remove(it) }
        return StubAnswer.ok(JsonObject().apply { add("client", JsonNull.INSTANCE) })
    }

    private fun client(state: StubState, request: StubRequest): JsonObject? =
        request.token?.let { state.sessions[it] }?.let { state.clients[it] }

    private fun noSession() = StubAnswer.error(401, "Session not found")
}
