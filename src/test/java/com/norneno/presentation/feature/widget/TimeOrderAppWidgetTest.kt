/*
 * Tests TimeOrderAppWidget through Robolectric's shadow AppWidgetManager for client 7, signed in
 * on the stub. Orders are placed in stub.state.orders under the client id and built by order(),
 * whose countdown is an epoch-second time measured from now. A widget is created with a layout,
 * its rendered view is read by view id, resizes reach a fresh provider instance as an
 * options-changed broadcast, and time moves on by idling the main looper. setUp points
 * AppSettings.serverUrl at the stub itself, and tearDown clears AuthHolder before stopping the
 * stub.
 */
package com.norneno.presentation.feature.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.settings.AppSettings
import com.norneno.data.storage.AuthHolder
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.stub.StubServer
import com.norneno.signIn
import com.norneno.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The home screen widget placed for a signed-in client, against the stub's order history. */
@RunWith(RobolectricTestRunner::class)
class TimeOrderAppWidgetTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val stub = StubServer().start()
    /**
     * Getters, so each use fetches the manager and its shadow for the current application.
     */
    private val manager get() = AppWidgetManager.getInstance(app)
    private val widgets get() = shadowOf(manager)

    @Before
    fun setUp() {
        AppSettings.serverUrl = stub.url
        signIn(stub, JsonObject().apply { addProperty("id", "7"); addProperty("name", "Anna") })
    }

    @After
    fun tearDown() {
        AuthHolder.clearAuth()
        stub.stop()
    }

    /**
     * With the default zero duration, only tasks already due on the main looper run.
     */
    private fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    private fun waitFor(condition: () -> Boolean) = waitUntil(Duration.ofMillis(100), condition)

    /**
     * Builds an order the way the stub returns it. The number is 1000 plus the id, so id 1 gives
     * 1001. The countdown is the current epoch second plus the given seconds, so 60 ends a minute
     * from now.
     */
    private fun order(id: Int, date: String, status: String, countdownSeconds: Long) = JsonObject().apply {
        addProperty("id", id.toString())
        addProperty("order_number", (1000 + id).toString())
        add("cart", JsonObject().apply { add("items", JsonArray()) })
        addProperty("total", 900.0)
        addProperty("date", date)
        addProperty("status_order", status)
        addProperty("prepayment", true)
        addProperty("payment_method", "Card online")
        addProperty("delivery_method", "delivery")
        addProperty("timestamp_countdown", (System.currentTimeMillis() / 1000 + countdownSeconds).toString())
        addProperty("client_id", 7)
    }

    /**
     * The options are stored on the manager and also carried in the broadcast. A new
     * TimeOrderAppWidget instance receives it, as the system would, so nothing may depend on
     * fields of an earlier instance.
     */
    private fun resize(id: Int, minWidth: Int, minHeight: Int, maxWidth: Int, maxHeight: Int) {
        val options = Bundle().apply {
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeight)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, maxWidth)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, maxHeight)
        }
        manager.updateAppWidgetOptions(id, options)
        TimeOrderAppWidget().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options))
        // Lets the redraw that the broadcast posts run.
        idle()
    }

    private fun view(id: Int) = widgets.getViewFor(id)
    private fun text(id: Int, viewId: Int) = view(id).findViewById<TextView>(viewId).text.toString()
    private fun shown(id: Int, viewId: Int) = view(id).findViewById<View>(viewId).visibility == View.VISIBLE

    @Test
    fun showsTheFirstActiveOrderLiveKeepsItOnResizeRefreshesAndOpensTheHistory() {
        // A done order is the newest; the active one below it is shown, counting down for a minute.
        val active = order(1, "2024-05-01 18:40:00", "STATUS_IN_KITCHEN", 60)
        // The active order is listed first but is the older one by date; the done order must not
        // be shown.
        stub.state.orders[7] = mutableListOf(active, order(2, "2024-05-02 12:00:00", "STATUS_IN_DONE", 0))

        val id = widgets.createWidget(TimeOrderAppWidget::class.java, R.layout.widget_order_2x1)
        waitFor { shown(id, R.id.widget_time_order_content_container) }
        assertTrue(!shown(id, R.id.widget_time_order_empty) && !shown(id, R.id.widget_time_order_progress))
        // Only the order's time, 18:40, appears, placed in the history_order_time string.
        assertEquals(app.getString(R.string.history_order_time, "18:40"), text(id, R.id.widget_time_order_date))
        assertEquals(app.getString(R.string.order_status_in_kitchen), text(id, R.id.widget_time_order_status))
        assertTrue(shown(id, R.id.widget_time_order_prepayment))
        val first = text(id, R.id.widget_time_order_timer)
        // Sixty seconds from creation reads 00:01:00 at best, or 00:00:59 and below once a second
        // has passed, so both minute digits are allowed.
        assertTrue(first, first.matches(Regex("00:0[01]:\\d\\d")))
        idle(Duration.ofSeconds(2))
        // Two seconds of looper time must change the timer text.
        assertNotEquals(first, text(id, R.id.widget_time_order_timer))

        // A resize reaches a new provider instance, as the system delivers it, which redraws the
        // order at once. The layout follows the minimum size: 3 x 2 cells only in portrait stays small.
        resize(id, 250, 110, 330, 180)
        // At a minimum height of 110 the small layout stays, with the bare status text.
        assertEquals(app.getString(R.string.order_status_in_kitchen), text(id, R.id.widget_time_order_status))
        // A minimum height of 180 switches layouts: the status gains its label prefix and the
        // prepayment mark is hidden.
        resize(id, 250, 180, 320, 250)
        assertTrue(shown(id, R.id.widget_time_order_content_container))
        val statusLabel = app.getString(R.string.history_order_status) + " "
        assertEquals(statusLabel + app.getString(R.string.order_status_in_kitchen), text(id, R.id.widget_time_order_status))
        assertTrue(!shown(id, R.id.widget_time_order_prepayment))

        // The refresh button reloads the order.
        active.addProperty("status_order", "STATUS_IN_TRANSIT")
        // The button reloads from the stub, which now returns the changed status.
        view(id).findViewById<View>(R.id.widget_time_order_refresh).performClick()
        waitFor { text(id, R.id.widget_time_order_status) == statusLabel + app.getString(R.string.order_status_in_transit) }

        // A tap opens the order history through LocationActivity.
        view(id).findViewById<View>(R.id.widget_time_order_container).performClick()
        // The widget's tap starts its activity from the application context, so the shadow of the
        // application records it.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(LocationActivity::class.java.name, started.component!!.className)
        // The redirect extra names ORDER_HISTORY as the screen to open.
        assertEquals(MenuTypeItem.ORDER_HISTORY, started.getSerializableExtra("EXTRA_REDIRECT_MENU_ITEM"))

        // The countdown's end reloads: the order is done by then, so the widget shows its empty state.
        // Whole-second steps let a countdown restarted by a late reply to the resizes run out too.
        active.addProperty("status_order", "STATUS_IN_DONE")
        // Sixty seconds take the countdown to its end, which reloads the order and finds it done.
        idle(Duration.ofSeconds(60))
        // The last reload's reply may come late, so the empty state is awaited for up to a second.
        waitUntil(Duration.ofSeconds(1)) { shown(id, R.id.widget_time_order_empty) }
        assertTrue(!shown(id, R.id.widget_time_order_content_container))
    }
}
