/*
 * Registers an OrderEventReceiver with its own filter and checks that the static senders reach it,
 * recording each callback as a string in events.
 */
package com.norneno.domain.receiver

import android.content.Context
import com.NorneNo.TolyattiShinsei.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class OrderEventReceiverTest {

    private val events = mutableListOf<String>()

    private val receiver = object : OrderEventReceiver() {
        override fun onChangeStatusOrder() {
            events += "status"
        }

        override fun onBonusesExpiration(messageString: String) {
            events += "bonuses:$messageString"
        }
    }

    @Test
    fun registeredReceiverGetsEachBroadcastAndNoneForNullMessage() {
        val context: Context = RuntimeEnvironment.getApplication()
        context.registerReceiver(receiver, receiver.createFilter())

        OrderEventReceiver.sendChangeStatusOrder(context)
        OrderEventReceiver.sendBonusesExpiration(context, "Bonuses expire soon")
        // A null message sends nothing, since the list afterwards holds only two events.
        OrderEventReceiver.sendBonusesExpiration(context, null)
        // The broadcasts are delivered on the main looper, which runs only when idled here.
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("status", "bonuses:Bonuses expire soon"), events)
        assertEquals("NorneNo", context.getString(R.string.app_name))
    }
}
