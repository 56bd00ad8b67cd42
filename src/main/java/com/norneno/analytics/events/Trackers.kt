/*
 * Records the "menu_location_click" event in the Android log through Analytics.
 */
package com.norneno.analytics.events

import com.norneno.app.analytics.Analytics

object Trackers {

    fun trackLocation() = Analytics.logEvent("menu_location_click")
}
