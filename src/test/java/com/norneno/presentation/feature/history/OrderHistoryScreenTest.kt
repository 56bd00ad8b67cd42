/*
 * Drives the order history screen as a user reaches it. Before each test a StubServer is started
 * and set as the server URL, and a location is stored. A user with id 7 is then signed in, with
 * orders seeded in the stub's state, and MainActivity is launched on ORDER_HISTORY. Replies arrive
 * asynchronously, so waitFor alternates short real sleeps with draining the main looper until a
 * condition holds or 10 s pass. Rows are reached by scrolling the RecyclerView and waiting for
 * their view holders. The tests cover ordering and paging, the guest state, opening details and
 * repeating an order, and a row that turns into a past order when its countdown ends.
 */
package com.norneno.presentation.feature.history

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.google.gson.JsonObject
import com.norneno.common.Bootstrap
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.settings.AppSettings
import com.norneno.data.storage.AuthHolder
import com.norneno.presentation.feature.auth.activity.LoginActivity
import com.norneno.presentation.feature.history.HistoryFixtures.PICKUP
import com.norneno.presentation.feature.history.HistoryFixtures.orderJson
import com.norneno.presentation.feature.history.HistoryFixtures.with
import com.norneno.presentation.feature.history.activity.HistoryDetailsActivity
import com.norneno.presentation.feature.history.view.HistoryOrderItemView
import com.norneno.presentation.feature.history.view.HistoryTimeOrderItemView
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.stub.StubServer
import com.norneno.utils.ViewHierarchy
import com.norneno.signIn
import com.norneno.storeLocation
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
import java.util.concurrent.TimeUnit

/** The order history as a user reaches it: MainActivity on ORDER_HISTORY, against the stub. */
@RunWith(RobolectricTestRunner::class)
class OrderHistoryScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each test instance gets its own stub, started in setUp and stopped in tearDown.
     */
    private val stub = StubServer()
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() {
        Bootstrap.getInstance().init(app)
        stub.start()
        // The URL is set before any screen is opened, so every request goes to this stub.
        AppSettings.serverUrl = stub.url
        storeLocation(stub)
    }

    @After
    fun tearDown() = stub.stop()

    private fun signIn(vararg orders: JsonObject) {
        // The key 7 must match the id of the signed-in user below; this replaces any earlier list
        // for that user.
        stub.state.orders[7] = orders.toMutableList()
        signIn(stub, JsonObject().apply {
            addProperty("id", 7)
            addProperty("phone", "+79270000001")
            addProperty("name", "Anna")
        })
    }

    private fun openHistory(): MainActivity {
        // EXTRA_TYPE_ITEM selects which screen MainActivity shows.
        val intent = Intent(app, MainActivity::class.java).putExtra("EXTRA_TYPE_ITEM", MenuTypeItem.ORDER_HISTORY)
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun waitFor(condition: () -> Boolean) {
        // A 10 s real-time deadline for the whole wait.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            // The sleep lets background work finish; idle then runs whatever that work posted to
            // the main thread.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Checking once more makes a timed-out wait fail with "timed out".
        assertTrue("timed out", condition())
    }

    private fun MainActivity.historyView(): View {
        // The fragment and its view may not exist yet right after launch.
        waitFor { supportFragmentManager.findFragmentByTag("OrderHistoryFragment")?.view != null }
        return supportFragmentManager.findFragmentByTag("OrderHistoryFragment")!!.view!!
    }

    private fun View.recycler(): RecyclerView = findViewById(R.id.history_recycler)

    private fun RecyclerView.row(position: Int): View {
        // Scrolling first lays the row out; findViewHolderForAdapterPosition is null for rows that
        // are not laid out.
        scrollToPosition(position)
        waitFor { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun texts(view: View): List<String> =
        ViewHierarchy.allViews(view).filterIsInstance<TextView>().filter { it.isShown }
            .flatMap { listOfNotNull(it.text?.toString(), it.hint?.toString()) }

    /**
     * Order n is placed (100 − n) hours before now, so a higher number is newer; for example, 1 is
     * 99 h ago and 22 is 78 h ago.
     */
    private fun pastOrders(from: Int, to: Int) = (from..to).map { orderJson(it, now - (100 - it) * 3_600_000L, "STATUS_IN_DONE") }

    @Test
    fun listShowsActiveAndPastOrdersNewestFirstAndPagesByTwenty() {
        // The newest order, an active pickup, prepaid, with its countdown 20 minutes ahead.
        val cooking = orderJson(100, now - 60_000, "STATUS_IN_KITCHEN", pickup = PICKUP).with(
            "prepayment" to true, "timestamp_countdown" to (now / 1000 + 1200).toString())
        // Active, with no countdown, only minutes_to_done.
        val waiting = orderJson(99, now - 120_000, "STATUS_CONFIRMED").with("minutes_to_done" to "25")
        val cancelled = orderJson(98, now - 180_000, "STATUS_CANCELED", pickup = PICKUP).with("prepayment" to true)
        // Shuffling makes the list order come from the app rather than from the seed. That gives
        // 25 orders: 22 past, 1 cancelled and 2 active.
        signIn(*(pastOrders(1, 22) + listOf(cancelled, waiting, cooking)).shuffled().toTypedArray())
        val view = openHistory().historyView()
        val recycler = view.recycler()
        // The first page holds 20 items.
        waitFor { recycler.adapter!!.itemCount == 20 }

        val active = recycler.row(0) as HistoryTimeOrderItemView
        val timer = active.findViewById<TextView>(R.id.history_item_timer).text.toString()
        // 1200 s ahead, minus the time since `now`, leaves 00:20:xx or 00:19:xx.
        assertTrue(timer, Regex("00:(19|20):\\d\\d").matches(timer))
        assertEquals("Status: In the kitchen", active.findViewById<TextView>(R.id.history_item_time_status).text)
        assertTrue(active.findViewById<TextView>(R.id.history_item_time_date).text.startsWith("Ordered at "))
        assertTrue(active.findViewById<View>(R.id.history_item_route_container).isShown)
        assertTrue(active.findViewById<View>(R.id.history_item_time_prepayment).isShown)
        assertTrue(active.findViewById<View>(R.id.history_item_show_details).isShown)

        // The waiting order shows minutes_to_done as minutes, and hides the route container.
        val noCountdown = recycler.row(1) as HistoryTimeOrderItemView
        assertEquals("25 min", noCountdown.findViewById<TextView>(R.id.history_item_timer).text)
        assertTrue(!noCountdown.findViewById<View>(R.id.history_item_route_container).isShown)

        // The cancelled order, placed 3 minutes ago, comes before the done orders, which are at
        // least 78 h old.
        val past = recycler.row(2) as HistoryOrderItemView
        val status = past.findViewById<TextView>(R.id.history_item_status)
        assertEquals("Cancelled", status.text)
        // The status background is tinted with the status colour in MULTIPLY mode.
        assertEquals(PorterDuffColorFilter(app.getColor(R.color.pinkish_red), PorterDuff.Mode.MULTIPLY), status.background.colorFilter)
        assertTrue(texts(past).containsAll(listOf("Lenina 10 (Shinsei Avtozavodsky)")))
        assertTrue(past.findViewById<View>(R.id.history_item_prepayment).isShown)
        // Row 3 is order 22, the newest done order; it is not prepaid, so no prepayment mark
        // shows.
        assertEquals("Done", (recycler.row(3) as HistoryOrderItemView).findViewById<TextView>(R.id.history_item_status).text)
        assertTrue(!recycler.row(3).findViewById<View>(R.id.history_item_prepayment).isShown)

        // Scrolling to the end loads the second, short page; after it no more pages are asked for,
        // even when the server has gained orders.
        recycler.row(19)
        // The second page brings the remaining 5 orders; fewer than 20 marks it as the last page.
        waitFor { recycler.adapter!!.itemCount == 25 }
        // Orders 23 and 24 are dated 10 s ago, so they would sort near the top if they were
        // fetched.
        stub.state.orders.getValue(7).addAll(pastOrders(23, 24).map { it.with("date" to HistoryFixtures.date(now - 10_000)) })
        recycler.row(24)
        // This gives any request time to run before the main looper is drained, so the unchanged
        // count means no page was asked for.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(25, recycler.adapter!!.itemCount)

        // Pull to refresh reloads from the first page, with the new orders.
        val refresh = view.findViewById<SwipeRefreshLayout>(R.id.history_refresh)
        // The refresh listener is read by reflection from the private mListener field and called
        // directly, as a pull gesture would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The wait also requires row 1 to be bound as a past row before its status is read.
        waitFor { recycler.adapter!!.itemCount == 20 && (recycler.row(1) as? HistoryOrderItemView) != null }
        assertEquals("Done", recycler.row(1).findViewById<TextView>(R.id.history_item_status).text)
    }

    @Test
    fun guestIsOfferedTheSignIn() {
        // A null token leaves the user signed out.
        AuthHolder.setToken(null)
        val activity = openHistory()
        val view = activity.historyView()
        // The empty view with the sign-in message replaces the list.
        waitFor { view.findViewById<View>(R.id.history_empty).isShown }
        assertEquals(app.getString(R.string.history_sign_in_message), view.findViewById<TextView>(R.id.history_empty_text).text)
        assertTrue(!view.recycler().isShown)

        view.findViewById<View>(R.id.history_sign_in).performClick()
        // nextStartedActivity takes the intent that the sign-in click started.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun tapOpensTheDetailsAndARepeatedOrderOpensTheBasket() {
        // A single done order, placed an hour ago.
        signIn(orderJson(5, now - 3_600_000, "STATUS_IN_DONE"))
        val main = openHistory()
        val recycler = main.historyView().recycler()
        waitFor { recycler.adapter!!.itemCount == 1 }
        recycler.row(0).performClick()
        val detailsIntent = shadowOf(main).nextStartedActivity
        assertEquals(HistoryDetailsActivity::class.java.name, detailsIntent.component!!.className)
        // The details screen is built from the captured intent, as the system would start it.
        val details = Robolectric.buildActivity(HistoryDetailsActivity::class.java, detailsIntent).setup().get()
        // The info rows are filled only after the order loads.
        waitFor { details.findViewById<android.view.ViewGroup>(R.id.history_details_info_group).childCount > 0 }
        assertEquals("Order No. 5", details.title)

        // RESULT_OK from the details screen is fed back to MainActivity, which then shows the
        // basket fragment; idleFor runs the delayed work that the result schedules.
        shadowOf(main).receiveResult(detailsIntent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        waitFor { main.supportFragmentManager.findFragmentByTag(MenuTypeItem.BASKET.getFragmentTag())?.isAdded == true }
    }

    @Test
    fun endedCountdownRefreshesTheRow() {
        // Placed 52 s ago and done in a minute: the stub counts it done 8 s from now.
        signIn(orderJson(3, now - 52_000, "STATUS_CONFIRMED").with("placed_at" to now - 52_000, "minutes_to_done" to "1"))
        // The stub counts this order done 8 s after `now`.
        val recycler = openHistory().historyView().recycler()
        waitFor { recycler.adapter!!.itemCount == 1 }
        val row = recycler.row(0) as HistoryTimeOrderItemView
        // One minute minus 52 s leaves 8 s at most; the time the test has spent so far takes more
        // off.
        assertTrue(Regex("00:00:0[1-8]").matches(row.findViewById<TextView>(R.id.history_item_timer).text))

        // The stub judges completion by wall-clock time, so this sleeps until 8.5 s past `now`;
        // coerceAtLeast avoids a negative sleep if that moment has already passed.
        Thread.sleep((now + 8_500 - System.currentTimeMillis()).coerceAtLeast(0L))
        // This advances the looper's clock so the row's countdown finishes and the refresh is
        // triggered.
        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS)
        // Once the refreshed order comes back, the row is rebound as a past-order view.
        waitFor { recycler.findViewHolderForAdapterPosition(0)?.itemView is HistoryOrderItemView }
        assertEquals("Done", recycler.row(0).findViewById<TextView>(R.id.history_item_status).text)
    }
}
