package com.norneno.domain

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The crash handler's whitelist. A whitelisted crash (a message naming FontsContractCompat or
 * com.yandex.metrica) is logged, restarts LocationActivity and ends the process with System.exit,
 * so that path is checked by reading CrashHandler, not run here.
 */
@RunWith(RobolectricTestRunner::class)
class CrashHandlerTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val installed = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun tearDown() = Thread.setDefaultUncaughtExceptionHandler(installed)

    @Test
    fun aCrashOutsideTheWhitelistGoesToThePreviousHandlerWithoutARestart() {
        val seen = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen += e }
        val handler = CrashHandler(app)

        val crash = IllegalStateException("Fragment not attached")
        val noMessage = NullPointerException()
        handler.uncaughtException(Thread.currentThread(), crash)
        handler.uncaughtException(Thread.currentThread(), noMessage)

        assertEquals(listOf(crash, noMessage), seen)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
