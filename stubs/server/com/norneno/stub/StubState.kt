package com.norneno.stub

import com.google.gson.JsonObject

/**
 * What the stub knows: the seed data (read-only) and what the app has sent so far, kept in memory.
 * Routes read and change it; requests arrive on the server's one dispatcher thread.
 */
class StubState(val seed: JsonObject) {
    /** Session token -> client id, filled when a client signs in. */
    val sessions = mutableMapOf<String, Int>()
}
