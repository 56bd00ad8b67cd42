/*
 * Handles uncaught exceptions for the whole process. When the message contains one of the
 * whitelisted fragments, the error is logged, LocationActivity is started, and the process exits
 * with status 2. Every other exception goes to the handler that was the default when this object
 * was constructed.
 */
package com.norneno.domain

import android.app.Application
import com.norneno.domain.logging.ErrorLogger
import com.norneno.presentation.feature.locations.activity.LocationActivity

class CrashHandler(private val application: Application) : Thread.UncaughtExceptionHandler {

    /**
     * Captured at construction, so this object must be created before it replaces the default
     * handler, or it would forward to itself.
     */
    private val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    companion object {
        private val exceptionWhitelist = listOf(
                "v4.provider.FontsContractCompat",
                "com.yandex.metrica"
        )
    }

    override fun uncaughtException(t: Thread?, e: Throwable) {
        e.printStackTrace()

        // A null message becomes empty, which contains no fragment, so such exceptions go to the
        // previous handler.
        val message = e.message ?: ""
        if (exceptionWhitelist.any { message.contains(it) }) {
            ErrorLogger.log(e)
            LocationActivity.start(application)
            System.exit(2)
        } else {
            defaultHandler?.uncaughtException(t, e)
        }
    }
}
