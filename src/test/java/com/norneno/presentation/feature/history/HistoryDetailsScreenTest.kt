/*
 * Checks the order details screen. An order is passed to HistoryDetailsActivity through
 * createIntent, the activity is built with Robolectric, and the texts in its info group are
 * compared with what the order holds. One test creates two orders through the command classes
 * against the stub and reads them back from the paged history. The other uses a fixture order and
 * taps reorder to check the basket and the activity's result. setUp starts the stub and points
 * AppSettings at it before any request is made.
 */
package com.norneno.presentation.feature.history

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.google.gson.JsonObject
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.settings.AppSettings
import com.norneno.domain.command.OrderCreateCommand
import com.norneno.domain.command.OrdersPagedRequest
import com.norneno.domain.price.PriceFormatter
import com.norneno.presentation.feature.history.HistoryFixtures.order
import com.norneno.presentation.feature.history.HistoryFixtures.orderJson
import com.norneno.presentation.feature.history.activity.HistoryDetailsActivity
import com.norneno.stub.StubServer
import com.norneno.utils.ViewHierarchy
import com.norneno.seedLine
import com.norneno.signIn
import com.norneno.storeLocation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The details of one order, as the history opens them, with the menu from the stub. */
@RunWith(RobolectricTestRunner::class)
class HistoryDetailsScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Not started here but in setUp, so the URL read there belongs to a running server.
     */
    private val stub = StubServer()

    @Before
    fun setUp() {
        stub.start()
        AppSettings.serverUrl = stub.url
        storeLocation(stub)
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper each round. The condition is
     * checked once more at the end, so a late success still passes and a miss fails with "timed
     * out".
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("timed out", condition())
    }

    /**
     * Only TextViews currently shown count. Each gives both its text and its hint, with nulls
     * dropped, so empty fields that carry hints still appear.
     */
    private fun texts(view: View): List<String> =
        ViewHierarchy.allViews(view).filterIsInstance<TextView>().filter { it.isShown }
            .flatMap { listOfNotNull(it.text?.toString(), it.hint?.toString()) }

    /** The texts that the details of [order] show. */
    private fun detailTexts(order: Order): List<String> {
        // Each call builds a new details activity for the given order.
        val details = Robolectric.buildActivity(HistoryDetailsActivity::class.java, HistoryDetailsActivity.createIntent(app, order)).setup().get()
        val group = details.findViewById<ViewGroup>(R.id.history_details_info_group)
        // The info group fills asynchronously, so an empty group means the details are not shown
        // yet.
        waitFor { group.childCount > 0 }
        return texts(group)
    }

    @Test
    fun aPickupOrderShowsItsPickupDiscountAndADeliveryOrderNone() {
        signIn(stub, JsonObject().apply { addProperty("id", 1); addProperty("name", "Anna"); addProperty("balance", 0.0) })
        val fields = mapOf(TextDataModelName.SENDER_NAME to "Anna", TextDataModelName.SENDER_PHONE to "+79270000001",
            TextDataModelName.STREET to "Lenina", TextDataModelName.HOME to "5")
        // 3 × 150 + 350 = 800 for pickup, 10 % off; then a delivery order.
        OrderCreateCommand(app, 1, 101, listOf(seedLine(stub, "Kappa maki", 3), seedLine(stub, "California", 1)), fields, true, 1001, "1", 0.0, null).execute(true)
        // A second order for the same client, with delivery instead of pickup.
        OrderCreateCommand(app, 1, 101, listOf(seedLine(stub, "Philadelphia", 2)), fields, false, null, "1", 0.0, null).execute(true)
        // partition splits the history by pickupAddress, and the first half is the pickup order.
        // Each half must hold exactly one order, or single throws.
        val (pickup, delivery) = OrdersPagedRequest(app).execute(true).orders!!.partition { it.pickupAddress != null }.toList().map { it.single() }

        val pickupTexts = detailTexts(pickup)
        // The discount is compared in the form PriceFormatter gives, so the expected text matches
        // the screen's formatting.
        assertTrue(pickupTexts.toString(), pickupTexts.containsAll(listOf("Pickup discount", PriceFormatter.getInstance().formatPrice(80.0))))
        assertFalse(detailTexts(delivery).contains("Pickup discount"))
    }

    @Test
    fun detailsShowTheOrderAndRepeatPutsWhatIsOnTheMenuInTheBasket() {
        // A fixture order with id 5, placed now, with status STATUS_IN_DONE; the title check below
        // uses its id.
        val intent = HistoryDetailsActivity.createIntent(app, order(orderJson(5, System.currentTimeMillis(), "STATUS_IN_DONE")))
        val details = Robolectric.buildActivity(HistoryDetailsActivity::class.java, intent).setup().get()
        val group = details.findViewById<ViewGroup>(R.id.history_details_info_group)
        waitFor { group.childCount > 0 }

        val shown = texts(group)
        // containsAll ignores order and extra texts, and the whole list is printed on failure to
        // show what was on screen.
        assertTrue(shown.toString(), shown.containsAll(listOf(
            "General information", "Sender", "Recipient", "Delivery address", "Additional", "Basket", "Order history",
            "Anna", "Boris", "Mira", "Ring twice", "Philadelphia", "8 pcs", "1. Soy sauce * 2", "Old roll",
            "Total", "Bonuses earned", "Bonuses spent", "Confirmed", "Done")))
        assertEquals("Order No. 5", details.title)

        details.findViewById<View>(R.id.history_details_reorder).performClick()
        // The basket is read right after the click, with no waiting, and must hold a single line.
        val items = details.basket.getItems()
        assertEquals(listOf("A10011"), items.map { it.chosenParameter.article })
        assertEquals(2, items[0].count)
        // Modifier 311 is looked up across every modifier category of the chosen parameter, and
        // its count must come back as 2.
        assertEquals(2, items[0].chosenParameter.categoryModifiers!!.flatMap { it.modifiers!! }.first { it.id == 311 }.count)
        assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
        // Reorder ends the details activity with RESULT_OK.
        assertTrue(details.isFinishing)
    }
}
