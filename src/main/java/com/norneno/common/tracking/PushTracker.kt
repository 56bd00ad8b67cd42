/*
 * Logs each received push as "push_received" followed by its PushType constant name.
 */
package com.norneno.common.tracking

import com.norneno.app.analytics.Analytics
import com.norneno.data.dto.push.PushType

object PushTracker {

    fun track(type: PushType) = Analytics.logEvent("push_received ${type.name}")
}
