/*
 * Records the location search's events in the Android log through Analytics: opening the search
 * and choosing a country, city or district; no chosen value is logged.
 */
package com.norneno.analytics.tracking

import com.norneno.app.analytics.Analytics

object SearchTracker {

    /** The location search was opened. */
    fun track() = Analytics.logEvent("location_search_opened")

    fun trackCountrySelected() = Analytics.logEvent("country_selected")

    fun trackCitySelected() = Analytics.logEvent("city_selected")

    fun trackDistrictSelected() = Analytics.logEvent("district_selected")
}
