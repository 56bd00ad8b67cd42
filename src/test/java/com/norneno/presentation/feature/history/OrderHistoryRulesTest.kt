/*
 * Checks the history rules on Order DTOs parsed from HistoryFixtures: which statuses count as
 * active, when an order counts down, which colour and label a status gets, how OrderCountdownTimer
 * ticks on the main looper, and which sections OrderPickupFormatter builds for delivery and pickup
 * orders. Bootstrap is initialised with the Robolectric application before each test. Countdown
 * ends are written as epoch seconds taken from one `now`, so every offset in a test is relative to
 * the same instant.
 */
package com.norneno.presentation.feature.history

import com.NorneNo.TolyattiShinsei.R
import com.norneno.common.Bootstrap
import com.norneno.data.dto.history.OrderTitleModel
import com.norneno.domain.helpers.OrderStatusHelper
import com.norneno.presentation.feature.history.HistoryFixtures.PICKUP
import com.norneno.presentation.feature.history.HistoryFixtures.order
import com.norneno.presentation.feature.history.HistoryFixtures.orderJson
import com.norneno.presentation.feature.history.HistoryFixtures.with
import com.norneno.presentation.feature.history.formatters.OrderPickupFormatter
import com.norneno.presentation.feature.history.timer.OrderCountdownTimer
import com.norneno.presentation.utils.ThemeColors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OrderHistoryRulesTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a fresh instance for each test, so each test gets its own `now`.
     */
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() = Bootstrap.getInstance().init(context)

    @Test
    fun statusDecidesActiveCountdownAndColour() {
        // The countdown end is in whole epoch seconds, as a string. For example, now =
        // 1_700_000_000_500 ms gives "1700000600".
        val ahead = (now / 1000 + 600).toString()
        val cooking = order(orderJson(1, now, "STATUS_IN_KITCHEN").with("timestamp_countdown" to ahead))
        assertTrue(OrderStatusHelper.isActive(cooking))
        assertTrue(OrderStatusHelper.hasCountdown(cooking))
        assertEquals(ThemeColors.getMainColor(context), OrderStatusHelper.getStatusColor(context, cooking.status))
        assertEquals("In the kitchen", OrderStatusHelper.getStatusText(cooking.status))

        // Past its countdown end, or without one, an active order shows its time left as text.
        val late = order(orderJson(2, now, "STATUS_IN_TRANSIT").with("timestamp_countdown" to (now / 1000 - 5).toString()))
        // The order is still active after its countdown end has passed, but it no longer counts
        // down.
        assertTrue(OrderStatusHelper.isActive(late))
        assertFalse(OrderStatusHelper.hasCountdown(late))
        // Without timestamp_countdown, an active order has no countdown.
        assertFalse(OrderStatusHelper.hasCountdown(order(orderJson(3, now, "STATUS_CONFIRMED"))))

        // A finished status outweighs a future countdown end: the order is neither active nor
        // counting down.
        val done = order(orderJson(4, now, "STATUS_IN_DONE").with("timestamp_countdown" to ahead))
        assertFalse(OrderStatusHelper.isActive(done))
        assertFalse(OrderStatusHelper.hasCountdown(done))
        assertEquals(context.getColor(R.color.pea_green), OrderStatusHelper.getStatusColor(context, "STATUS_IN_DONE"))
        for (status in listOf("STATUS_CANCELED", "STATUS_NOT")) {
            assertFalse(OrderStatusHelper.isActive(order(orderJson(5, now, status))))
            assertEquals(context.getColor(R.color.pinkish_red), OrderStatusHelper.getStatusColor(context, status))
        }
        // An unknown status is inactive, and its label falls back to the raw status string.
        assertFalse(OrderStatusHelper.isActive(order(orderJson(6, now, "lost_in_space"))))
        assertEquals("lost_in_space", OrderStatusHelper.getStatusText("lost_in_space"))
    }

    @Test
    fun countdownTicksDownEachSecondAndFinishesAtZero() {
        // The countdown ends 90 s after `now`.
        val timer = OrderCountdownTimer(order(orderJson(1, now, "STATUS_IN_KITCHEN").with("timestamp_countdown" to (now / 1000 + 90).toString())))
        val texts = mutableListOf<String>()
        var finished = false
        timer.setOnTickListener { texts += it }
        timer.setOnFinishListener { finished = true }
        timer.start()
        // This runs the first tick that start posted, so texts holds the starting value.
        ShadowLooper.idleMainLooper()

        val first = seconds(texts.last())
        // 89 or 90, because `now` is cut to whole seconds and some real time passes before start;
        // the text itself is the failure message.
        assertTrue(texts.last(), first in 89..90)
        // The shown value follows the looper's virtual clock, so 30 s of idling lowers it by
        // exactly 30; for example, 90 becomes 60.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        assertEquals(first - 30, seconds(texts.last()))
        assertFalse(finished)

        // This idles the rest plus one second. With first = 90, that is 61 s after reaching 60,
        // which takes the timer past zero so the finish fires.
        ShadowLooper.idleMainLooper(first - 30L + 1, TimeUnit.SECONDS)
        // At zero the timer still reports a last tick in HH:mm:ss.
        assertEquals("00:00:00", texts.last())
        assertTrue(finished)

        // A cancelled timer reports nothing more.
        finished = false
        val cancelled = OrderCountdownTimer(order(orderJson(2, now, "STATUS_IN_KITCHEN").with("timestamp_countdown" to (now / 1000 + 5).toString())))
        cancelled.setOnFinishListener { finished = true }
        cancelled.start()
        // The timer is cancelled before the looper runs, so the queued tick and finish must never
        // fire, even across 10 s, which is past its 5 s end.
        cancelled.cancel()
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertFalse(finished)
    }

    @Test
    fun sectionsOfDeliveryAndPickupOrders() {
        // Without pickup_address this is a delivery order.
        val delivery = OrderPickupFormatter.buildSections(context, order(orderJson(7, now, "STATUS_IN_DONE")))
        // The section keys keep their insertion order, and the asserts depend on that order.
        assertEquals(listOf("General information", "Sender", "Recipient", "Delivery address", "Additional", "Basket", "Order history"),
            delivery.keys.toList())
        assertEquals(listOf("Date", "Status", "Delivery district", "Payment method"), delivery.getValue("General information").map { it.title })
        // drop(1).take(2) reads the Status and Delivery district rows; STATUS_IN_DONE is shown as
        // "Done".
        assertEquals(listOf("Done", "Avtozavodsky"), delivery.getValue("General information").drop(1).take(2).map { it.message })
        assertEquals(listOf("Mira", "5", "12"), delivery.getValue("Delivery address").map { it.message })
        assertEquals(listOf("2", "Ring twice"), delivery.getValue("Additional").map { it.message })
        // The Basket section is present but has no rows in this map.
        assertTrue(delivery.getValue("Basket").isEmpty())
        // For delivery, the short form is street and home joined by a comma; the apartment is left
        // out.
        assertEquals("Mira, 5", OrderPickupFormatter.format(order(orderJson(7, now, "STATUS_IN_DONE"))))

        // The recipient fields are removed, as a pickup order would arrive from the server.
        val pickupOrder = order(orderJson(8, now, "STATUS_IN_DONE", pickup = PICKUP).with("recipient_name" to null, "recipient_phone" to null))
        val pickup = OrderPickupFormatter.buildSections(context, pickupOrder)
        // For a pickup order, Sender, Recipient and Delivery address give way to a single Contact
        // details section.
        assertEquals(listOf("General information", "Contact details", "Additional", "Basket", "Order history"), pickup.keys.toList())
        // The third General information row carries the pickup point as an OrderTitleModel, with
        // the address string as its title.
        val pickupRow = pickup.getValue("General information")[2] as OrderTitleModel
        // The value is the address followed by the point's name in parentheses, the same as the
        // short form below.
        assertEquals("Lenina 10 (Shinsei Avtozavodsky)", pickupRow.value)
        assertEquals(context.getString(R.string.personal_info_address_pickup), pickupRow.title)
        assertEquals("Lenina 10 (Shinsei Avtozavodsky)", OrderPickupFormatter.format(pickupOrder))
    }

    /**
     * Destructures exactly three parts of HH:mm:ss. For example, "00:01:29" gives 0 + 60 + 29 =
     * 89.
     */
    private fun seconds(text: String): Int = text.split(":").map { it.toInt() }.let { (h, m, s) -> h * 3600 + m * 60 + s }
}
