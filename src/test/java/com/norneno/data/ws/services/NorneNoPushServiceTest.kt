/*
 * Feeds four data-only pushes into the push service one at a time and then checks what they left
 * behind. Each push type gets a notification on the "Push" channel, looked up by the type's
 * ordinal as its id. Each notification's tap opens the location screen, carrying the menu item to
 * redirect to. Only the order-status push counts a status change and updates the widget, only the
 * bonus push delivers its message, and every push logs one analytics line.
 */
package com.norneno.data.ws.services

import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.push.PushType
import com.norneno.domain.receiver.OrderEventReceiver
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.widget.TimeOrderAppWidget
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Pushes as Firebase hands them to the service: the notification, where its tap leads, the broadcasts, the tracking. */
@RunWith(RobolectricTestRunner::class)
class NorneNoPushServiceTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each push goes to a freshly set-up service instance; idling the main looper afterwards
     * delivers broadcasts and posted work before anything is asserted.
     */
    private fun push(vararg data: Pair<String, String>) {
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build()
        Robolectric.setupService(NorneNoPushService::class.java).onMessageReceived(message)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachPushShowsItsNotificationOpeningItsScreenBroadcastsAndIsTracked() {
        var statusChanges = 0
        val bonusMessages = mutableListOf<String>()
        // A receiver that only counts status changes and collects bonus messages.
        val receiver = object : OrderEventReceiver() {
            override fun onChangeStatusOrder() { statusChanges++ }
            override fun onBonusesExpiration(messageString: String) { bonusMessages += messageString }
        }
        // Registered with the receiver's own filter before any push, so it hears every broadcast.
        app.registerReceiver(receiver, receiver.createFilter())

        push("action" to "new_special_offer", "title" to "Sale", "message" to "Two rolls for one")
        push("action" to "change_status_order", "title" to "Order 1001", "message" to "In the kitchen")
        push("action" to "bonuses_expiration", "title" to "Bonuses", "message" to "Your bonuses expire tomorrow")
        // A push with no action, expected to show up as PushType.PLAIN.
        push("title" to "Hello", "message" to "News")

        val manager = app.getSystemService(NotificationManager::class.java)
        // The name the user sees for the channel.
        assertEquals("NorneNo", manager.getNotificationChannel("Push").name)
        val expected = mapOf(PushType.SALE to MenuTypeItem.SALE, PushType.ORDER to MenuTypeItem.ORDER_HISTORY,
            PushType.BONUSES_EXPIRE to MenuTypeItem.MENU, PushType.PLAIN to MenuTypeItem.MENU)
        // One notification is expected for each of the four types, keyed by the type's ordinal.
        expected.forEach { (type, screen) ->
            val notification = shadowOf(manager).getNotification(type.ordinal)
            assertEquals("Push", notification.channelId)
            // savedIntent is the intent the notification's PendingIntent would launch when tapped.
            val tap = shadowOf(notification.contentIntent).savedIntent
            assertEquals(LocationActivity::class.java.name, tap.component!!.className)
            assertEquals(screen, tap.getSerializableExtra("EXTRA_REDIRECT_MENU_ITEM"))
        }
        assertEquals("Two rolls for one", shadowOf(shadowOf(manager).getNotification(PushType.SALE.ordinal)).contentText)

        // Only the order-status push broadcasts the change and refreshes the widget; only the bonus one its message.
        assertEquals(1, statusChanges)
        assertEquals(listOf("Your bonuses expire tomorrow"), bonusMessages)
        // Counts update broadcasts aimed at the widget class; there must be exactly one for all
        // four pushes.
        val widgetUpdates = shadowOf(app).broadcastIntents.filter {
            it.component?.className == TimeOrderAppWidget::class.java.name && it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE
        }
        assertEquals(1, widgetUpdates.size)

        // The "Analytics" log must hold one push_received line for each push, in the order they
        // were sent.
        assertEquals(listOf("SALE", "ORDER", "BONUSES_EXPIRE", "PLAIN").map { "push_received $it" },
            ShadowLog.getLogsForTag("Analytics").map { it.msg }.filter { it.startsWith("push_received") })
    }
}
