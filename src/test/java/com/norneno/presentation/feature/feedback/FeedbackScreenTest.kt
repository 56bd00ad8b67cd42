/*
 * Exercises the reviews screen end to end: MainActivity is opened on REVIEWS against a stub
 * server, and the tests read rows of the feedback list, tap views in the form row and inspect what
 * the stub received. The helpers share one flow. openReviews builds the activity and waits for the
 * FeedbackFragment view, row scrolls to a position and lays it out so its holder exists, and tap
 * clicks a view and then idles the main looper for a second. Sign-in state lives in AuthHolder and
 * is cleared in tearDown so it does not leak into the next test.
 */
package com.norneno.presentation.feature.feedback

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.settings.AppSettings
import com.norneno.data.storage.AuthHolder
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.feature.auth.activity.LoginActivity
import com.norneno.presentation.feature.feedback.view.SendFeedbackItemView
import com.norneno.presentation.feature.history.HistoryFixtures
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.main.view.MainViewImpl
import com.norneno.presentation.feature.menu.dialog.ImagePreviewDialog
import com.norneno.stub.StubServer
import com.norneno.openMainScreenOn
import com.norneno.signIn
import com.norneno.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.time.Duration

/** The reviews as a user reaches them from the drawer: MainActivity on REVIEWS, against the stub. */
@RunWith(RobolectricTestRunner::class)
class FeedbackScreenTest {

    /**
     * Started on creation and stopped in tearDown; one test also stops it early to make a send
     * fail.
     */
    private val stub = StubServer().start()

    @Before
    fun setUp() {
        openMainScreenOn(stub)
    }

    @After
    fun tearDown() {
        // Auth is global state, so it is cleared before the next test's activity reads it.
        AuthHolder.clearAuth()
        stub.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun waitFor(condition: () -> Boolean) = waitUntil(Duration.ofSeconds(1), condition)

    /** A signed-in client with orders placed [daysAgo] days ago, none reviewed. */
    private fun signIn(id: Int, vararg daysAgo: Int): JsonObject {
        // Each daysAgo value becomes a done order whose id is 100 plus the days, stamped that many
        // days back (86_400_000 ms per day). For example, signIn(7, 1) seeds order 101 from a day
        // ago for client 7, and signIn(8) seeds an empty list.
        stub.state.orders[id] = daysAgo.map { HistoryFixtures.orderJson(100 + it, System.currentTimeMillis() - it * 86_400_000L, "done") }.toMutableList()
        // Calls the imported signIn with the stub and a client JSON, not this helper. The phone is
        // the id appended to a fixed prefix, so 7 gives "+79270000007".
        return signIn(stub, JsonParser.parseString("""{"id": $id, "phone": "+7927000000$id", "name": "Vera", "balance": 0.0}""").asJsonObject)
    }

    private fun openReviews(): MainActivity {
        // The extra selects the REVIEWS item for the new activity; the wait below for the
        // FeedbackFragment view confirms that it was shown.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("EXTRA_TYPE_ITEM", MenuTypeItem.REVIEWS)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The fragment is added asynchronously, and its view must exist before list() can find
        // R.id.list_feedback.
        waitFor { activity.supportFragmentManager.findFragmentByTag("FeedbackFragment")?.view != null }
        return activity
    }

    private fun MainActivity.list(): RecyclerView = findViewById(R.id.list_feedback)

    private fun MainActivity.count() = list().adapter!!.itemCount

    /**
     * The row at [position] as the list shows it, scrolled to and laid out; laid out again after
     * idling, since binding the loading row may have loaded the next page by then.
     */
    private fun MainActivity.row(position: Int): View {
        val list = list()
        list.scrollToPosition(position)
        // The list is measured and laid out by hand at an exact 480 × 800 so it places rows around
        // the scrolled position. Without a layout, findViewHolderForAdapterPosition returns null
        // and the !! below fails.
        val layout = {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 800)
        }
        layout()
        idle()
        layout()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The form is expected at position 0, and the cast fails if that row is anything else.
     */
    private fun MainActivity.form() = row(0) as SendFeedbackItemView

    private fun View.text(id: Int): String =
        findViewById<View>(id).let { (it.findViewById<TextView>(R.id.custom_icon_date_text) ?: it as TextView).text.toString() }

    private fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /** Opens the form with "write", which must show it, and fills in a positive review of [text]. */
    private fun SendFeedbackItemView.writePositive(text: String) {
        tap(R.id.item_write_feedback_container)
        // Fails before any text is typed if "write" did not reveal the send container.
        assertEquals(View.VISIBLE, findViewById<View>(R.id.item_send_feedback_container).visibility)
        findViewById<TextView>(R.id.item_send_feedback_text).text = text
        tap(R.id.item_send_feedback_positive)
    }

    private fun MainActivity.switchMode() {
        // Runs the toolbar's action_feedback_mode item as if it were tapped, switching between the
        // public list and the client's own reviews.
        findViewById<Toolbar>(R.id.main_activity_toolbar).menu.performIdentifierAction(R.id.action_feedback_mode, 0)
        idle()
    }

    private fun dialogMessage(): String {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog is dismissed once its message is read, so the form is uncovered for the next
        // tap.
        return dialog.findViewById<TextView>(android.R.id.message)!!.text.toString().also { dialog.dismiss() }
    }

    @Test
    fun listsTheReviewsPagedWithPullToRefreshAndSwitchesToTheClientsOwn() {
        val activity = openReviews()
        // The form, a page of 10 reviews, newest first, and the loading row.
        waitFor { activity.count() == 12 }
        assertEquals("Reviews", activity.title.toString())
        // Row 0 is the form, so the first review is row 1. Its status view shows the author's
        // name, and row 5's author shows as "Anonymous".
        assertEquals("Nikolai", activity.row(1).text(R.id.item_feedback_status))
        assertEquals("Tasty, but the box was damaged.", activity.row(1).text(R.id.item_feedback_text))
        // A review without an answer hides answer_view, while row 3 shows its answer text.
        assertEquals(View.GONE, activity.row(1).findViewById<View>(R.id.answer_view).visibility)
        assertEquals("We are sorry, we will do better.", activity.row(3).text(R.id.item_feedback_answer))
        assertEquals("Anonymous", activity.row(5).text(R.id.item_feedback_status))

        // Reaching the end loads the last 2; a short page ends the list.
        activity.row(11)
        // Laying out row 11, the loading row, leads to the next page. The count becomes 1 form
        // plus 12 reviews, which is 13, with no loading row because the page of 2 was short.
        waitFor { activity.count() == 13 }
        val last = activity.row(12)
        assertEquals("The rolls were fresh and arrived on time.", last.text(R.id.item_feedback_text))
        last.tap(R.id.item_feedback_image)
        // Tapping a review's image opens the preview as a fragment of the activity.
        assertTrue(activity.supportFragmentManager.fragments.any { it is ImagePreviewDialog.PreviewFragment })

        // A pull to refresh starts at the top of the list.
        activity.list().scrollToPosition(0)
        idle()
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_feedback)
        // SwipeRefreshLayout keeps its listener in the private mListener field. It is read by
        // reflection and called directly instead of simulating a pull gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // After the refresh the list holds the first page again: 1 form, 10 reviews and 1 loading
        // row, which makes 12.
        waitFor { activity.count() == 12 }

        // A guest has no reviews of their own.
        activity.switchMode()
        // A guest's own list has only the form row, so the count drops to 1; switching back
        // restores the 12 rows.
        waitFor { activity.count() == 1 }
        activity.switchMode()
        waitFor { activity.count() == 12 }
    }

    @Test
    fun aClientWritesAReviewWithAPhotoAboutTheirOneOrder() {
        // Client 7 with one done order from a day ago, which gives the form an order to preselect.
        val client = signIn(7, 1)
        val activity = openReviews()
        waitFor { activity.count() == 12 }
        val form = activity.form()
        // The "Order of: " prefix shows that an order from the client's history was preselected.
        waitFor { form.text(R.id.item_send_feedback_select_order).startsWith("Order of: ") }

        form.writePositive("Fast and hot")

        // The photo is picked from the gallery.
        form.tap(R.id.item_send_feedback_image)
        // Tapping the image starts a gallery pick for a result; its intent is captured so the
        // result can be returned to it.
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val photo = Uri.parse("content://gallery/photo/1")
        // Content is registered for the URI before the result is delivered, so reading the picked
        // photo finds bytes.
        shadowOf(activity.contentResolver).registerInputStream(photo, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        // receiveResult hands the activity RESULT_OK with the photo URI, as if the gallery had
        // returned it.
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, Intent().setData(photo))
        idle()

        form.tap(R.id.item_send_feedback_send)
        // The form resets once the stub has answered, and the public list reloads; the review is among the
        // client's own, marked unpublished.
        waitFor { activity.form().text(R.id.item_send_feedback_text).isEmpty() && activity.count() > 1 }
        // The first feedback the stub stored is the one just sent.
        val sent = stub.state.feedbacks[0]
        assertEquals("Fast and hot", sent.get("text").asString)
        assertEquals("positive", sent.get("status").asString)
        assertEquals("off", sent.get("onoff").asString)
        // The image is sent as a JPEG data URI built from the three bytes registered for the
        // photo.
        assertEquals("data:image/jpeg;base64,AQID", sent.get("image").asString)
        // The order seeded for client 7 must now carry the new review's id as its feedback_id.
        assertEquals(sent.get("id").asInt, stub.state.orders[7]!![0].get("feedback_id").asInt)
        // The test expects the client JSON returned by signIn to hold a balance of 50 after the
        // send.
        assertEquals(50.0, client.get("balance").asDouble, 0.0)
        assertEquals(View.GONE, activity.form().findViewById<View>(R.id.item_send_feedback_container).visibility)
        activity.switchMode()
        // The client's own list is the form plus the one sent review, which makes 2 rows.
        waitFor { activity.count() == 2 }
        // The unpublished mark is read by reflection from ShadowRoundedView's private shadowColor
        // field and must equal the pinkish_red color.
        val shadowColor = ShadowRoundedView::class.java.getDeclaredField("shadowColor").apply { isAccessible = true }
        assertEquals(activity.getColor(R.color.pinkish_red), shadowColor.get(activity.row(1)))
    }

    @Test
    fun theFormOffersTheMenuPicksAmongOrdersAndKeepsWhatIsMissingOrFailed() {
        // Client 8 is signed in with no orders.
        signIn(8)
        val activity = openReviews()
        waitFor { activity.count() == 12 }
        var form = activity.form()
        // The order line shows the no-orders text before the form is opened.
        waitFor { form.text(R.id.item_send_feedback_select_order) == "You have no orders to review yet" }
        form.tap(R.id.item_write_feedback_container)

        form.tap(R.id.item_send_feedback_send)
        // Validation asks for the text first; only once text is present does it ask for positive
        // or negative.
        assertEquals("Write the text of your review.", dialogMessage())
        form.findViewById<TextView>(R.id.item_send_feedback_text).text = "Good"
        form.tap(R.id.item_send_feedback_send)
        assertEquals("Choose whether your review is positive or negative.", dialogMessage())

        // A send that fails keeps the form.
        form.tap(R.id.item_send_feedback_negative)
        // Stopping the stub makes the next send fail while the form is still open.
        stub.stop()
        form.tap(R.id.item_send_feedback_send)
        // The progress view going back to GONE marks the end of the failed request. The typed text
        // and the open container must survive it.
        waitFor { activity.findViewById<View>(R.id.progress_view_feedback).visibility == View.GONE }
        assertEquals("Good", form.text(R.id.item_send_feedback_text))
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.item_send_feedback_container).visibility)

        // With no orders the choice offers the menu.
        form.tap(R.id.item_send_feedback_select_order)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the dialog offered when there are no orders switches the main view to the
        // MENU item, as the next line checks.
        idle()
        assertEquals(MenuTypeItem.MENU, activity.findViewById<MainViewImpl>(R.id.main_activity_view).currentType)

        // With several, the newest is preselected and the others are offered in a list.
        val restarted = StubServer().start()
        try {
            // The first stub is already stopped, so a second one is started and
            // AppSettings.serverUrl is pointed at it. The finally block stops it even when an
            // assertion fails.
            AppSettings.serverUrl = restarted.url
            // Client 9 gets orders 3 and 1, placed three days and one day ago, so order 1 is the
            // newer.
            restarted.state.orders[9] = listOf(3, 1).map { HistoryFixtures.orderJson(it, System.currentTimeMillis() - it * 86_400_000L, "done") }.toMutableList()
            // The top-level signIn is called with the restarted stub, because the private helper
            // seeds the stopped first one.
            signIn(restarted, JsonParser.parseString("""{"id": 9, "name": "Ivan", "balance": 0.0}""").asJsonObject)
            val other = openReviews()
            waitFor { other.count() == 12 }
            form = other.form()
            waitFor { form.findViewById<View>(R.id.item_send_feedback_select_icon).visibility == View.VISIBLE }
            form.tap(R.id.item_send_feedback_select_order)
            val orders = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<RecyclerView>(R.id.orderFeedbackRecycler)
            assertNotNull(orders)
            // The dialog's list holds 2 items, one for each seeded order.
            assertEquals(2, orders!!.adapter!!.itemCount)
        } finally {
            restarted.stop()
        }
    }

    @Test
    fun aGuestWhoTapsWriteIsSentToSignInAndOnceSignedInWritesAReview() {
        val activity = openReviews()
        waitFor { activity.count() == 12 }
        // As a guest, tapping "write" must not open the form.
        activity.form().tap(R.id.item_write_feedback_container)
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        // Login is started for a result with request code 4, and the same code is expected again
        // after logout.
        assertEquals(4, login.requestCode)
        assertEquals(View.GONE, activity.form().findViewById<View>(R.id.item_send_feedback_container).visibility)

        // Signed in there, the client is shown the profile, then comes back to the reviews.
        signIn(10, 1)
        // Auth is set through signIn before the result arrives, so the activity handles RESULT_OK
        // with a signed-in client.
        shadowOf(activity).receiveResult(login.intent, android.app.Activity.RESULT_OK, Intent())
        idle()
        // The reviews item is selected again through showMenuType.
        activity.showMenuType(MenuTypeItem.REVIEWS, false)
        // Both conditions must hold, the fragment resumed and the full first page listed, before
        // the form row is read.
        waitFor { activity.supportFragmentManager.findFragmentByTag("FeedbackFragment")?.isResumed == true && activity.count() == 12 }
        val form = activity.form()
        waitFor { form.text(R.id.item_send_feedback_select_order).startsWith("Order of: ") }
        form.writePositive("Signed in and written")
        form.tap(R.id.item_send_feedback_send)
        // This time the send is confirmed through the stub's stored feedbacks rather than through
        // the form.
        waitFor { stub.state.feedbacks.firstOrNull()?.get("text")?.asString == "Signed in and written" }

        // Logged out, "write" sends to sign-in again.
        AuthHolder.clearAuth()
        // Showing another item and then coming back resumes the reviews screen after auth was
        // cleared, so "write" is judged with no signed-in client.
        activity.showMenuType(MenuTypeItem.SETTINGS, false)
        idle()
        activity.showMenuType(MenuTypeItem.REVIEWS, false)
        waitFor { activity.supportFragmentManager.findFragmentByTag("FeedbackFragment")?.isResumed == true && activity.count() == 12 }
        activity.form().tap(R.id.item_write_feedback_container)
        assertEquals(4, shadowOf(activity).nextStartedActivityForResult.requestCode)
    }
}
