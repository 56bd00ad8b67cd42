package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.Notification

/** The answer of `notifications`: the signed-in client's notifications, newest first. */
class NotificationsResponse(
    @SerializedName("notifications")
    val notifications: List<Notification>?
)
