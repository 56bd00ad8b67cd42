/*
 * Runs real commands through CommandExecutor against a StubServer and checks what reaches the
 * ResponseHandler callbacks: parsed locations, errors mapped to the app's exception types, and
 * nothing after stop. Callbacks arrive through the main looper, which these tests drive by hand.
 * setUp initialises Bootstrap, starts the stub and sets AppSettings.serverUrl before it builds the
 * executor.
 */
package com.norneno.domain.controller

import android.os.Looper
import com.norneno.common.Bootstrap
import com.norneno.data.settings.AppSettings
import com.norneno.data.storage.AuthHolder
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.domain.async.callback.ResponseHandler
import com.norneno.domain.command.BaseCommand
import com.norneno.domain.command.LocationsRequest
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.exception.ServerException
import com.norneno.domain.exception.SessionNotFountException
import com.norneno.presentation.utils.AppExecutors
import com.norneno.stub.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CommandExecutorTest {

    private val stub = StubServer()
    private lateinit var executor: CommandExecutor

    /**
     * Holds whichever callback fired; a success carrying null would never count as done.
     */
    private class Outcome<T> {
        var result: T? = null
        var error: Throwable? = null
        val done get() = result != null || error != null
    }

    @Before
    fun setUp() {
        Bootstrap.getInstance().init(RuntimeEnvironment.getApplication())
        stub.start()
        AppSettings.serverUrl = stub.url
        executor = CommandExecutor(AppExecutors())
    }

    @After
    fun tearDown() = stub.stop()

    private fun <T> handlerFor(outcome: Outcome<T>) = ResponseHandler<T>().apply {
        onSuccess { outcome.result = it }
        onError { outcome.error = it }
    }

    /**
     * Polls for up to ten seconds and idles the main looper so the posted callback can run. On
     * timeout both fields stay null.
     */
    private fun <T> run(command: BaseCommand<T>): Outcome<T> {
        val outcome = Outcome<T>()
        executor.execute(command, handlerFor(outcome))
        val deadline = System.currentTimeMillis() + 10_000
        while (!outcome.done && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        return outcome
    }

    @Test
    fun locationsArriveParsedFromTheServer() {
        val countries = run(LocationsRequest(null, true)).result!!.countries!!

        // The countries come back in the order the stub serves them.
        assertEquals(listOf("ru", "kz"), countries.map { it.zone })
        val tolyatti = countries[0].cityList!![0]
        val district = tolyatti.districts!![0]
        assertEquals("Avtozavodsky", district.name)
        assertEquals(150.0, district.deliveryInfo.deliveryCost, 0.0)
        assertEquals("10:00 - 23:00", district.workTime!!.daysGlued[0].period)
        assertEquals(7, district.workTime!!.days.size)
        val pickup = tolyatti.pickupAddresses!![1]
        assertEquals("Mira 5", pickup.address)
        assertTrue(pickup.workTime!!.daysGlued[6].isDayOff())
        assertEquals("+7 ([000]) [000]-[00]-[00]", countries[0].phoneRule!!.fullMask)
    }

    @Test
    fun errorsReachTheHandler() {
        // With the server down, the connection failure is reported as NoInternetException.
        stub.stop()
        assertTrue(run(LocationsRequest(null, true)).error is NoInternetException)
        stub.start()
        // The URL is set again after the restart, before the next request.
        AppSettings.serverUrl = stub.url

        val unknown = object : BaseCommand<LocationsResponse>(null, "nope", LocationsResponse::class.java) {}
        val error = run(unknown).error
        assertTrue(error is ServerException)
        assertEquals("Unknown command: nope", error!!.message)

        // The stub rejects this token as an unknown session, and the executor then clears the
        // stored token.
        AuthHolder.setToken("expired")
        assertTrue(run(LocationsRequest(null, true)).error is SessionNotFountException)
        assertNull(AuthHolder.getToken())
    }

    @Test
    fun stopDropsAResultThatArrivesAfterIt() {
        val dropped = Outcome<LocationsResponse>()
        executor.execute(LocationsRequest(null, true), handlerFor(dropped))
        val deadline = System.currentTimeMillis() + 10_000
        // Waits until the result has been posted to the main looper but not yet delivered, so stop
        // lands between the two.
        while (shadowOf(Looper.getMainLooper()).isIdle && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }
        executor.stop()
        ShadowLooper.idleMainLooper()
        assertTrue(!dropped.done)

        // The executor still runs commands after stop.
        assertTrue(run(LocationsRequest(null, true)).result != null)
    }
}
