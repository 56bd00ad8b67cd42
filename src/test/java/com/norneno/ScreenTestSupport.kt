package com.norneno

import android.os.Looper
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.settings.AppDateSettings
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

/** Idles the main looper for [step] and sleeps 20 ms, up to 500 times, until [condition] holds. */
fun waitUntil(step: Duration, condition: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        if (condition()) return
        Thread.sleep(20)
    }
    throw AssertionError("condition not met")
}
