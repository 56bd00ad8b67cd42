/*
 * Receives Firebase data messages and turns each into a system notification whose target menu
 * section and push type depend on the "action" field. Every message is also recorded with
 * PushTracker. Order-status messages additionally notify in-app receivers and the home-screen
 * widget, and bonus-expiry messages forward their text to OrderEventReceiver. showNotification
 * builds the notification through NotificationBuilder, registers the channel on Android O and
 * later, and posts it under an id derived from the push type.
 */
package com.norneno.data.ws.services

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationManagerCompat
import com.NorneNo.TolyattiShinsei.R
import com.norneno.common.tracking.PushTracker
import com.norneno.utils.ResourceUtils
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.push.PushType
import com.norneno.domain.receiver.OrderEventReceiver
import com.norneno.presentation.feature.notification.NotificationBuilder
import com.norneno.presentation.feature.widget.WidgetUpdater
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Сервис приёма push-уведомлений
 */
class NorneNoPushService : FirebaseMessagingService() {

    companion object {
        private const val TAG_ACTION = "action"
        private const val TAG_TITLE = "title"
        private const val TAG_MESSAGE = "message"
        /**
         * Used both as the channel id passed to NotificationBuilder and as the id of the channel
         * created below, so the two always refer to the same channel.
         */
        private const val TAG_PORTAL = "Push"

        private const val ACTION_ORDER_STATUS = "change_status_order"
        private const val ACTION_NEW_SPECIAL_OFFER = "new_special_offer"
        private const val ACTION_BONUSES_EXPIRATION = "bonuses_expiration"
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        // A message without data has an empty map, so it takes the plain branch below.
        val data = message.data

        // A missing action becomes "no", which matches no constant, so such messages fall through
        // to the plain notification branch.
        val action = data[TAG_ACTION] ?: "no"
        val title = data[TAG_TITLE]
        val text = data[TAG_MESSAGE]

        when (action) {
            ACTION_NEW_SPECIAL_OFFER -> {
                showNotification(title, text, MenuTypeItem.SALE, PushType.SALE)
                PushTracker.track(PushType.SALE)
            }
            ACTION_ORDER_STATUS -> {
                showNotification(title, text, MenuTypeItem.ORDER_HISTORY, PushType.ORDER)
                PushTracker.track(PushType.ORDER)

                // After the notification, in-app listeners and the widget are told that an order
                // status changed so they can refresh.
                OrderEventReceiver.sendChangeStatusOrder(this)
                WidgetUpdater.sendUpdateBroadcast(this)
            }
            ACTION_BONUSES_EXPIRATION -> {
                showNotification(title, text, MenuTypeItem.MENU, PushType.BONUSES_EXPIRE)
                // The raw message text is forwarded, so receivers can get null when the message
                // has no "message" key.
                OrderEventReceiver.sendBonusesExpiration(this, text)
                PushTracker.track(PushType.BONUSES_EXPIRE)
            }
            else -> {
                showNotification(title, text, MenuTypeItem.MENU, PushType.PLAIN)
                PushTracker.track(PushType.PLAIN)
            }
        }
    }

    private fun showNotification(title: String?, text: String?, menuItem: MenuTypeItem,
                                 pushType: PushType) {
        val notification: Notification =
                NotificationBuilder(this).build(title, text, TAG_PORTAL, menuItem, pushType)

        val notificationManager = NotificationManagerCompat.from(this)

        // On O and later a notification posted to a channel that does not exist is not shown, so
        // the channel is registered before notify on every push; re-creating an existing channel
        // id does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }

        // The id is the push type's ordinal, so each type keeps at most one notification: a second
        // sale push replaces the first, while a sale and an order push appear side by side.
        notificationManager.notify(pushType.ordinal, notification)
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        // The channel is shown to the user under the app's name.
        val channelName = ResourceUtils.getString(R.string.app_name)
        val channel = NotificationChannel(TAG_PORTAL, channelName, NotificationManager.IMPORTANCE_DEFAULT)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannels(listOf(channel))
    }
}
