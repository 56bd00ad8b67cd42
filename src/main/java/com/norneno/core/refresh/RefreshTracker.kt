package com.norneno.core.refresh

import com.norneno.app.analytics.Analytics

object RefreshTracker {

    /** The bonus list was pulled to refresh. */
    fun onRefresh() = Analytics.logEvent("bonus_refresh")
}
