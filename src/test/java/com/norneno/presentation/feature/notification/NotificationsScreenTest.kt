/*
 * Tests of the notifications screen, opened the way the drawer opens it: MainActivity started with
 * EXTRA_TYPE_ITEM set to NOTIFICATION, against a StubServer. setUp opens the main screen on the
 * stub, and tearDown clears the signed-in client before stopping it. row() binds a holder directly
 * and reads the title, message and date from it. One test signs a client in with an order whose
 * status depends on when it was placed and refreshes after moving that time. The other opens the
 * screen as a guest and finds it empty.
 */
package com.norneno.presentation.feature.notification

import android.content.Intent
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.google.gson.JsonParser
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.storage.AuthHolder
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.stub.StubServer
import com.norneno.openMainScreenOn
import com.norneno.signIn
import com.norneno.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The notifications screen as a user opens it from the drawer: MainActivity on NOTIFICATION, against the stub. */
@RunWith(RobolectricTestRunner::class)
class NotificationsScreenTest {

    private val stub = StubServer().start()

    @Before
    fun setUp() {
        openMainScreenOn(stub)
    }

    @After
    fun tearDown() {
        AuthHolder.clearAuth()
        stub.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun waitFor(condition: () -> Boolean) = waitUntil(Duration.ofSeconds(1), condition)

    private fun signIn(id: Int) {
        // Signs in the client with the given id. The stub keys that client's orders by this id.
        signIn(stub, JsonParser.parseString("""{"id": $id, "phone": "+79270000007", "name": "Vera", "balance": 0.0}""").asJsonObject)
    }

    private fun openNotifications(): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("EXTRA_TYPE_ITEM", MenuTypeItem.NOTIFICATION)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The screen is ready once NotificationFragment has created its view.
        waitFor { activity.supportFragmentManager.findFragmentByTag("NotificationFragment")?.view != null }
        return activity
    }

    private fun MainActivity.list(): RecyclerView = findViewById(R.id.notifications_list)

    /** The row at [position] as its texts: title, message (null when hidden) and whether a date shows. */
    private fun MainActivity.row(position: Int): Triple<String, String?, Boolean> {
        val adapter = list().adapter!!
        // Binds the row directly, as the list would, so rows can be read without laying out the
        // list.
        val holder = adapter.createViewHolder(list(), adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        // The title, message and date are each a container whose text sits in its
        // custom_icon_date_text child.
        fun text(id: Int) = holder.itemView.findViewById<View>(id).findViewById<TextView>(R.id.custom_icon_date_text).text.toString()
        val message = holder.itemView.findViewById<View>(R.id.item_notification_text)
        // A hidden message counts as null, which is how a notification without a title shows.
        return Triple(text(R.id.item_notification_title), if (message.visibility == View.VISIBLE) text(R.id.item_notification_text) else null,
            text(R.id.item_notification_date).isNotEmpty())
    }

    @Test
    fun showsTheClientsNotificationsNewestFirstAndAPullBringsAnOrdersNewStatus() {
        signIn(7)
        // An order placed 7 minutes ago, done in an hour: the stub's clock has put it in the kitchen.
        val order = JsonParser.parseString("""{"id": "5", "order_number": "1005", "status_order": "STATUS_CONFIRMED", "minutes_to_done": "60"}""").asJsonObject
        // Placed 420,000 ms (7 minutes) ago, well inside its 60 minutes to done.
        order.addProperty("placed_at", System.currentTimeMillis() - 7 * 60_000)
        // The stub's orders are keyed by client id, here the signed-in client 7.
        stub.state.orders[7] = mutableListOf(order)
        val activity = openNotifications()
        // Three rows: the order's status, then the two other notifications.
        waitFor { activity.list().adapter!!.itemCount == 3 }
        assertEquals("Notifications", activity.title.toString())
        assertEquals(Triple("Order 1005", "Your order is being cooked.", true), activity.row(0))
        // Without a title the message takes its place.
        assertEquals(Triple("New rolls are on the menu.", null, true), activity.row(1))
        assertEquals(Triple("Welcome!", "Thank you for joining us. Your first order gets free delivery.", true), activity.row(2))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.notifications_empty).visibility)

        // An hour later the order is done: the pull brings that news.
        order.addProperty("placed_at", System.currentTimeMillis() - 61 * 60_000)
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.notifications_refresh)
        // The listener is read from the private mListener field by reflection, then called as a
        // pull would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The reload adds a fourth row, the order's new status, which comes first as the newest.
        waitFor { activity.list().adapter!!.itemCount == 4 }
        assertEquals(Triple("Order 1005", "Your order is done.", true), activity.row(0))
        // The refresh indicator is turned off once the reload has finished.
        assertEquals(false, refresh.isRefreshing)
    }

    @Test
    fun anEmptyListSaysSo() {
        // A guest has no notifications.
        val activity = openNotifications()
        val empty = activity.findViewById<TextView>(R.id.notifications_empty)
        // The empty text shows only after the load ends, hence the wait.
        waitFor { empty.visibility == View.VISIBLE }
        assertEquals(0, activity.list().adapter!!.itemCount)
        assertTrue(empty.text.toString().contains("no notifications"))
    }
}
