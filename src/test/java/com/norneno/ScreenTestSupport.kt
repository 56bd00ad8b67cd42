package com.norneno

import android.os.Looper
import com.google.gson.JsonObject
import com.norneno.data.dto.CartItem
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.settings.AppSettings
import com.norneno.data.storage.AuthHolder
import com.norneno.data.ws.api.GsonProvider
import com.norneno.stub.StubServer
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Saves the stub's first country, its first city and that city's first district as the chosen place; returns the city. */
fun storeLocation(stub: StubServer): City {
    val country = GsonProvider.gson.fromJson(stub.state.seed.getAsJsonArray("countries")[0], Country::class.java)
    val city = country.cityList!![0]
    AppDateSettings.saveCountry(country)
    AppDateSettings.saveCity(city)
    AppDateSettings.saveDistrict(city.districts!![0])
    return city
}

/** The stub's seed food named [name], as a basket line of [count]. */
fun seedLine(stub: StubServer, name: String, count: Int): CartItem {
    val json = stub.state.seed.getAsJsonObject("menu").getAsJsonArray("categories")
        .flatMap { it.asJsonObject.getAsJsonArray("foods") }.first { it.asJsonObject.get("name").asString == name }
    val food = GsonProvider.gson.fromJson(json, Food::class.java)
    return CartItem(food, food.parameters!![0], count)
}

/**
 * Readies the main screen against [stub]: the app talks to it, today's version check counts as
 * done with no notice waiting, and the stub's first place is the chosen one; returns its city.
 */
fun openMainScreenOn(stub: StubServer): City {
    AppSettings.serverUrl = stub.url
    AppSettings.lastVersionCheck = System.currentTimeMillis()
    AppSettings.isNoticePending = false
    return storeLocation(stub)
}

/** Signs [client] in: [stub] holds it under its id with the session "token-<id>", which the app keeps. */
fun signIn(stub: StubServer, client: JsonObject): JsonObject {
    val id = client.get("id").asInt
    stub.state.clients[id] = client
    stub.state.sessions["token-$id"] = id
    AuthHolder.setToken("token-$id")
    return client
}

/** Idles the main looper for [step] and sleeps 20 ms, up to 500 times, until [condition] holds. */
fun waitUntil(step: Duration, condition: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        if (condition()) return
        Thread.sleep(20)
    }
    throw AssertionError("condition not met")
}
