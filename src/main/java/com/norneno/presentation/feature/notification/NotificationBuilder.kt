package com.norneno.presentation.feature.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.push.PushType
import com.norneno.presentation.feature.locations.activity.LocationActivity

/**
 * Builds a push notification whose tap opens the app through LocationActivity on [MenuTypeItem]'s
 * screen.
 */
class NotificationBuilder(private val context: Context) {

    fun build(title: String?, text: String?, channelId: String, menuItem: MenuTypeItem,
              pushType: PushType): Notification {
        val intent = Intent(context, LocationActivity::class.java).apply {
            putExtra("EXTRA_REDIRECT_MENU_ITEM", menuItem)
        }
        // The push type ordinal is the request code, as it is the notification id: intents that
        // differ only in extras would otherwise share one PendingIntent and open the same screen.
        val pendingIntent = PendingIntent.getActivity(context, pushType.ordinal, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        return NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()
    }
}
