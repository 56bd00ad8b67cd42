package com.norneno.domain.logging

import android.util.Log

/**
 * Records errors in the Android log, tagged with the app, its zone and the user set at start.
 */
object ErrorLogger {

    private const val TAG = "ErrorLogger"

    private var appName: String = ""
    private var zone: String = ""
    private var userId: String = ""

    fun init(appName: String, zone: String) {
        this.appName = appName
        this.zone = zone
    }

    fun setUserId(userId: String) {
        this.userId = userId
    }

    fun log(throwable: Throwable) {
        Log.e(TAG, prefix(), throwable)
    }

    fun log(message: String) {
        Log.e(TAG, "${prefix()} $message")
    }

    fun logError(throwable: Throwable) = log(throwable)

    private fun prefix() = "[$appName/$zone user=$userId]"
}
