package com.norneno.analytics.tracking

import com.norneno.app.analytics.Analytics

object AnalyticsTracker {

    /** The reviews list was loaded or refreshed. */
    fun track() = Analytics.logEvent("feedback_list_updated")

    fun onWriteFeedbackClicked() = Analytics.logEvent("write_feedback_click")

    fun trackPhoneCall() = Analytics.logEvent("phone_call")
}
