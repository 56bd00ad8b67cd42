/*
 * Drives the sales screen in Robolectric. Each test builds MainActivity with the SALE menu item as
 * an extra, waits for the fragment tagged SaleFragment to have a view, then reads or pokes the
 * list, its cards and the refresh layout. Cards are checked by creating and binding a fresh holder
 * through the adapter, so a card's expanded state has to come from what the adapter binds and not
 * from a view. The stub server is started with the test instance, handed to openMainScreenOn
 * before each test and stopped after.
 */
package com.norneno.presentation.feature.sale

import android.content.Intent
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.settings.AppSettings
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.stub.StubServer
import com.norneno.openMainScreenOn
import com.norneno.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The sales screen as a user opens it from the drawer: MainActivity on SALE, against the stub. */
@RunWith(RobolectricTestRunner::class)
class SalesScreenTest {

    /**
     * A var because the failure test stops this server and starts a replacement; tearDown then
     * stops whichever one is current.
     */
    private var stub = StubServer().start()

    @Before
    fun setUp() {
        openMainScreenOn(stub)
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * Runs main-looper work due within the next second of Robolectric's clock, so a rotation
     * posted by a click can reach its end value before isExpanded reads it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun waitFor(condition: () -> Boolean) = waitUntil(Duration.ofSeconds(1), condition)

    private fun openSales(): MainActivity {
        // The SALE extra selects which screen the activity shows.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("EXTRA_TYPE_ITEM", MenuTypeItem.SALE)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // setup() only runs the lifecycle, and the fragment's view may appear later, so the wait
        // polls for it by tag.
        waitFor { activity.supportFragmentManager.findFragmentByTag("SaleFragment")?.view != null }
        return activity
    }

    private fun MainActivity.list(): RecyclerView = findViewById(R.id.sales_list)

    /** A fresh card bound to the sale at [position], as the list binds a recycled one. */
    private fun MainActivity.card(position: Int): View {
        // The holder is created and bound outside the RecyclerView and never attached, so its view
        // shows only what binding sets.
        val adapter = list().adapter!!
        val holder = adapter.createViewHolder(list(), adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Both signals must hold: the arrow at exactly 180 degrees and a positive description height,
     * so an arrow still rotating reads as collapsed.
     */
    private fun View.isExpanded(): Boolean =
        findViewById<View>(R.id.sale_arrow).rotation == 180f && findViewById<View>(R.id.sales_item_description).layoutParams.height > 0

    private fun pull(refresh: SwipeRefreshLayout) {
        // Reads the private listener field by reflection and calls onRefresh directly, the path a
        // finished pull gesture takes, with no touch events.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun listsTheSalesAndATapExpandsOrCollapsesADescriptionThatStaysSoWhenBoundAgain() {
        val activity = openSales()
        // Two sales is the count the stub answers with.
        waitFor { activity.list().adapter!!.itemCount == 2 }
        assertEquals("Sales", activity.title.toString())

        val first = activity.card(0)
        assertEquals("Two pizzas for the price of one", first.text(R.id.sales_item_name))
        assertEquals("Every Tuesday: order two large pizzas and pay for one. The cheaper pizza is free.", first.text(R.id.sales_item_description))
        assertEquals(false, first.isExpanded())

        first.findViewById<View>(R.id.sales_item_container).performClick()
        idle()
        assertEquals(true, first.isExpanded())
        // Bound again (scrolled away and back), the card keeps the state; the other sale is untouched.
        assertEquals(true, activity.card(0).isExpanded())
        assertEquals(false, activity.card(1).isExpanded())

        // A second tap on the same view collapses it, and a newly bound card must show that too.
        first.findViewById<View>(R.id.sales_item_container).performClick()
        idle()
        assertEquals(false, activity.card(0).isExpanded())
    }

    @Test
    fun aShownCardLoadsItsPictureFromTheStubsAnswer() {
        val activity = openSales()
        // childCount rather than itemCount: only attached children are laid-out cards that start
        // loading a picture.
        waitFor { activity.list().childCount > 0 }
        val picture = activity.list().getChildAt(0).findViewById<WebImageView>(R.id.sales_item_image)
        // Child 0 of WebImageView is taken as the spinner and child 1 as the image, so the checks
        // depend on that child order.
        val image = picture.getChildAt(1) as ImageView
        waitFor { image.visibility == View.VISIBLE && image.drawable != null }
        assertEquals(View.GONE, picture.getChildAt(0).visibility) // the spinner
    }

    @Test
    fun aFailedLoadShowsTheErrorViewAndAPullLoadsTheSalesAgain() {
        val activity = openSales()
        waitFor { activity.list().adapter!!.itemCount == 2 }
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.sales_refresh)
        val error = activity.findViewById<View>(R.id.sales_error)

        // With the server gone the next load fails: the error view replaces the list and the
        // refresh spinner is turned off.
        stub.stop()
        pull(refresh)
        waitFor { error.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.list().visibility)
        assertEquals(false, refresh.isRefreshing)

        // A new server has its own url, so AppSettings.serverUrl is pointed at it before the
        // second pull.
        stub = StubServer().start()
        AppSettings.serverUrl = stub.url
        pull(refresh)
        waitFor { activity.list().visibility == View.VISIBLE }
        assertEquals(View.GONE, error.visibility)
        assertEquals(2, activity.list().adapter!!.itemCount)
    }
}
