package com.norneno.presentation.feature.history

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.settings.AppSettings
import com.norneno.presentation.feature.history.HistoryFixtures.order
import com.norneno.presentation.feature.history.HistoryFixtures.orderJson
import com.norneno.presentation.feature.history.activity.HistoryDetailsActivity
import com.norneno.stub.StubServer
import com.norneno.utils.ViewHierarchy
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

/** The details of one order, as the history opens them, with the menu from the stub. */
@RunWith(RobolectricTestRunner::class)
class HistoryDetailsScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    private val stub = StubServer()

    @Before
    fun setUp() {
        stub.start()
        AppSettings.serverUrl = stub.url
        storeLocation(stub)
    }

    @After
    fun tearDown() = stub.stop()

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("timed out", condition())
    }

    private fun texts(view: View): List<String> =
        ViewHierarchy.allViews(view).filterIsInstance<TextView>().filter { it.isShown }
            .flatMap { listOfNotNull(it.text?.toString(), it.hint?.toString()) }

    @Test
    fun detailsShowTheOrderAndRepeatPutsWhatIsOnTheMenuInTheBasket() {
        val intent = HistoryDetailsActivity.createIntent(app, order(orderJson(5, System.currentTimeMillis(), "STATUS_IN_DONE")))
        val details = Robolectric.buildActivity(HistoryDetailsActivity::class.java, intent).setup().get()
        val group = details.findViewById<ViewGroup>(R.id.history_details_info_group)
        waitFor { group.childCount > 0 }

        val shown = texts(group)
        assertTrue(shown.toString(), shown.containsAll(listOf(
            "General information", "Sender", "Recipient", "Delivery address", "Additional", "Basket", "Order history",
            "Anna", "Boris", "Mira", "Ring twice", "Philadelphia", "8 pcs", "1. Soy sauce * 2", "Old roll",
            "Total", "Bonuses earned", "Bonuses spent", "Confirmed", "Done")))
        assertEquals("Order No. 5", details.title)

        details.findViewById<View>(R.id.history_details_reorder).performClick()
        val items = details.basket.getItems()
        assertEquals(listOf("A10011"), items.map { it.chosenParameter.article })
        assertEquals(2, items[0].count)
        assertEquals(2, items[0].chosenParameter.categoryModifiers!!.flatMap { it.modifiers!! }.first { it.id == 311 }.count)
        assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
        assertTrue(details.isFinishing)
    }
}
