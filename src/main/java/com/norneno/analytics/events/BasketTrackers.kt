/*
 * Records the "menu_basket_click" event in the Android log through Analytics.
 */
package com.norneno.analytics.events

import com.norneno.app.analytics.Analytics

object BasketTrackers {

    fun trackBasket() = Analytics.logEvent("menu_basket_click")
}
