// Part of the stand-in for the chain's backend (see StubServer.kt): what the main screen loads (menu, theme, version check, about).
package com.norneno.stub

import com.google.gson.JsonObject

/**
 * What the main screen loads: `food_items` (the seed menu: categories with foods, labels and the
 * regional settings), `settings` (the theme), `check_version` (a version older than the seed's
 * `app_version.minimum` is outdated) and `about`.
 */
object MainScreen {

    fun foodItems(state: StubState): StubAnswer = StubAnswer.ok(state.seed.getAsJsonObject("menu").deepCopy())

    fun settings(state: StubState): StubAnswer = StubAnswer.ok(JsonObject().apply {
        add("theme", state.seed.getAsJsonObject("theme").deepCopy())
    })

    fun checkVersion(state: StubState, request: StubRequest): StubAnswer {
        val versions = state.seed.getAsJsonObject("app_version")
        val version = request.body.get("version")?.takeUnless { it.isJsonNull }?.asString ?: "0"
        return StubAnswer.ok(JsonObject().apply {
            addProperty("is_outdated", compare(version, versions.get("minimum").asString) < 0)
            addProperty("latest_version", versions.get("latest").asString)
        })
    }

    fun about(state: StubState): StubAnswer = StubAnswer.ok(JsonObject().apply {
        add("about", state.seed.getAsJsonObject("about").deepCopy())
    })

    /** Compares dotted versions ("1.10" > "1.9") number by number. */
    private fun compare(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}
