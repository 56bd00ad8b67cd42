package com.norneno.app.analytics

import android.app.Application
import android.util.Log

/**
 * The app's event sink. There is no analytics service: each event is recorded in the Android log.
 */
object Analytics {

    private const val TAG = "Analytics"

    fun logEvent(name: String) {
        Log.i(TAG, name)
    }

    fun start(application: Application) = logEvent("start ${application.packageName}")

    fun logImagePreviewOpened() = logEvent("image_preview_opened")

    fun logParameterChanged() = logEvent("parameter_changed")

    fun trackBasketClick() = logEvent("basket_click")

    fun trackSaleClick() = logEvent("sale_click")
}
