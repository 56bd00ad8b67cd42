package com.norneno.domain.command

import android.content.Context
import com.norneno.data.ws.response.NotificationsResponse

/** Loads the signed-in client's notifications (none for a guest). */
class NotificationsCommand(context: Context?) :
    BaseCommand<NotificationsResponse>(context, "notifications", NotificationsResponse::class.java)
