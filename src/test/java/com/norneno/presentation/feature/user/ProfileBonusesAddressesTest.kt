/*
 * Exercises the profile, bonus history and saved address screens for a signed-in client with id 5.
 * Before each test the stub is handed to openMainScreenOn, the regional settings in its seed are
 * parsed with the app's Gson and stored in AppSettings, and signIn returns the client's JSON
 * record. Screens are built directly with Robolectric. Dialogs are read and closed through
 * ShadowDialog, and refreshes go through SwipeRefreshLayout's private listener. Effects on the
 * server side are checked on stub.state: its sessions, bonuses and addresses for client 5, and the
 * record held in client.
 */
package com.norneno.presentation.feature.user

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.settings.AppSettings
import com.norneno.data.storage.AuthHolder
import com.norneno.data.ws.api.GsonProvider
import com.norneno.presentation.base.view.IconDateTextView
import com.norneno.presentation.base.view.inputView.TextInputView
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.address.activity.AddressDetailsActivity
import com.norneno.presentation.feature.address.activity.AddressListActivity
import com.norneno.presentation.feature.bonus.activity.BonusesActivity
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.main.adapter.LeftMenuAdapter
import com.norneno.stub.StubServer
import com.norneno.utils.ViewHierarchy
import com.norneno.utils.formatPrice
import com.norneno.openMainScreenOn
import com.norneno.signIn
import com.norneno.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The signed-in client's profile, bonus history and saved addresses, against the stub. */
@RunWith(RobolectricTestRunner::class)
class ProfileBonusesAddressesTest {

    private val stub = StubServer().start()
    /**
     * The record signIn returns; the profile test waits for its name field to change, so saving
     * must update this same object on the stub.
     */
    private lateinit var client: JsonObject

    @Before
    fun setUp() {
        openMainScreenOn(stub)
        // The regional settings are read from the seed's menu.regional_settings and stored before
        // any screen is built.
        val regional = stub.state.seed.getAsJsonObject("menu").getAsJsonObject("regional_settings")
        AppSettings.setRegionalSettings(GsonProvider.gson.fromJson(regional, RegionalSettings::class.java))
        client = signIn(stub, JsonParser.parseString(
            """{"id": "5", "phone": "+7999123-45-67", "name": "Anna", "date_of_birth": "1990-04-02", "referral_code": "FRND0005", "balance": 150.0}"""
        ).asJsonObject)
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * Idles only 100 ms of looper time, enough for the dialog and click handlers these tests post.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun waitFor(condition: () -> Boolean) = waitUntil(Duration.ofMillis(100), condition)

    /**
     * Reads the latest dialog's message, then closes it with the positive button, or with dismiss
     * when the dialog has none. The idle lets the close run before the test goes on.
     */
    private fun dialogMessage(): String {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick() ?: dialog.dismiss()
        idle()
        return message
    }

    /**
     * Takes the group's first child as the TitleListView and keys its input views by model name;
     * the cast fails the test for any row that is not a TextInputView.
     */
    private fun ViewGroup.rows(): Map<TextDataModelName, TextInputView> =
        (getChildAt(0) as TitleListView).getInputViews().entries.associate { it.key.modelName to it.value as TextInputView }

    private fun pull(refresh: SwipeRefreshLayout) {
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun openProfile(): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("EXTRA_TYPE_ITEM", MenuTypeItem.PROFILE)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Waits until the fields container holds exactly one child, the TitleListView that rows()
        // reads.
        waitFor { activity.findViewById<ViewGroup>(R.id.userFields)?.childCount == 1 }
        return activity
    }

    @Test
    fun theProfileShowsTheClientSavesTheNameAndLogsOut() {
        val activity = openProfile()
        val rows = activity.findViewById<ViewGroup>(R.id.userFields).rows()
        // The code is stored as FRND0005 but must be shown as FRND-0005, while the copy further
        // down must yield it without the dash. The balance 150.0 must match formatPrice's output.
        assertEquals(listOf("5", "+7999123-45-67", "Anna", 150.0.formatPrice(), "FRND-0005"), listOf(TextDataModelName.CLIENT_USER_ID,
            TextDataModelName.CLIENT_PHONE, TextDataModelName.CLIENT_NAME, TextDataModelName.CLIENT_BALANCE,
            TextDataModelName.CLIENT_REFERRAL_CODE).map { rows.getValue(it).getTextValue() })
        // Each value shows once, as its row's text.
        val shown = ViewHierarchy.allViews(activity.findViewById(R.id.userFields)).filterIsInstance<TextView>().filter { it.isShown }
        // Among the shown TextViews, the name must appear exactly once.
        assertEquals(1, shown.count { it.text.toString() == "Anna" })

        // Edit, change the name, done: saved on the stub.
        val editDone = shadowOf(activity).optionsMenu.findItem(R.id.action_edit_done)
        // Tapped as the user does: through the item (clickMenuItem would skip its click listener).
        val menu = shadowOf(activity).optionsMenu
        // The same item toggles: the first call enters editing, and the second, after the name
        // changes, saves.
        menu.performIdentifierAction(R.id.action_edit_done, 0)
        rows.getValue(TextDataModelName.CLIENT_NAME).editView.setText("Anna K")
        menu.performIdentifierAction(R.id.action_edit_done, 0)
        // Waits for both the stub's record to hold the new name and a result dialog to appear.
        waitFor { client.get("name").asString == "Anna K" && ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("The profile has been saved", dialogMessage())
        // The item stays visible after saving, ready for the next edit.
        assertTrue(editDone.isVisible)

        // The referral code row copies the code.
        rows.getValue(TextDataModelName.CLIENT_REFERRAL_CODE).performClick()
        // Lets the row's click show its confirmation dialog.
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle() // the dialog hands the button click to the main looper
        val clipboard = activity.getSystemService(android.content.ClipboardManager::class.java)
        // The clipboard gets the code as stored, FRND0005, not the dashed form shown in the row.
        assertEquals("FRND0005", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Logout ends the session on the stub and here.
        activity.findViewById<View>(R.id.userButton).performClick()
        // The token clears locally, and the stub must hold no sessions afterwards.
        waitFor { AuthHolder.getToken() == null }
        assertTrue(stub.state.sessions.isEmpty())
    }

    @Test
    fun theBonusHistoryPagesAndCountsDownToAvailability() {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        // Twenty-four credits plus the two bonuses added below give client 5 twenty-six bonuses on
        // the stub.
        repeat(24) { stub.state.creditBonus(5, 10.0, "feedback", "Review $it") }
        val tomorrowNoon = Calendar.getInstance().apply { add(Calendar.DATE, 1); set(Calendar.HOUR_OF_DAY, 12); set(Calendar.MINUTE, 0) }
        // "later" is listed second, after "soon" with its newer date.
        for ((id, date, available) in listOf(Triple("later", Date(), tomorrowNoon.time),
                Triple("soon", Date(System.currentTimeMillis() + 60_000L), Date(System.currentTimeMillis() + 2 * 60_000L)))) {
            // The soon bonus is dated a minute ahead and becomes available two minutes ahead.
            // Bound right away it shows just under two minutes, such as 00:01:58, which the prefix
            // check below expects. The later bonus is dated now and becomes available tomorrow at
            // 12:00.
            stub.state.bonusesOf(5) += JsonParser.parseString("""{"id": "$id", "date": "${format.format(date)}",
                "date_available": "${format.format(available)}", "date_expire": null,
                "type": "items", "sum": 30.0, "spent_sum": 0.0, "description": "For an order"}""").asJsonObject
        }
        // Built without an intent: the screen loads for whichever client AuthHolder holds.
        val activity = Robolectric.buildActivity(BonusesActivity::class.java).setup().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.bonusesRecycler)
        // The first load is expected to fill 21 adapter items.
        waitFor { recycler.adapter!!.itemCount == 21 }

        val holder = recycler.adapter!!.let { adapter ->
            adapter.createViewHolder(recycler, adapter.getItemViewType(0)).also { adapter.bindViewHolder(it, 0) }
        }
        // The date text is a nested TextView inside the IconDateTextView.
        val available = holder.itemView.findViewById<IconDateTextView>(R.id.itemBonusDateAvailable).findViewById<TextView>(R.id.custom_icon_date_text)
        assertTrue(available.text.startsWith("Available in 00:01:5"))
        // Rebound to the next bonus, the view shows its day and the earlier countdown no longer writes.
        recycler.adapter!!.bindViewHolder(holder, 1)
        // Two seconds would let a running countdown tick at least once. The text staying on the
        // later bonus's day shows that the first countdown no longer writes to the reused view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("Available tomorrow at 12:00", available.text.toString())

        // Binding item 20, the last of the first load, must make the list load more, growing it to
        // 27 items.
        recycler.adapter!!.let { adapter -> adapter.bindViewHolder(adapter.createViewHolder(recycler, adapter.getItemViewType(20)), 20) }
        waitFor { recycler.adapter!!.itemCount == 27 }
    }

    @Test
    fun addressesAreAddedEditedAndDeletedAndTheFormIsChecked() {
        val list = Robolectric.buildActivity(AddressListActivity::class.java).setup().get()
        // Client 5 starts with no addresses, so the list shows its empty view.
        waitFor { list.findViewById<View>(R.id.address_list_empty).visibility == View.VISIBLE }

        list.findViewById<View>(R.id.address_list_add).performClick()
        // The details screen is built from the exact intent the list started, which carries
        // whatever extras the list put in it.
        val started = shadowOf(list).nextStartedActivityForResult
        val details = Robolectric.buildActivity(AddressDetailsActivity::class.java, started.intent).setup().get()
        val rows = details.findViewById<ViewGroup>(R.id.address_details_fields).rows()
        rows.getValue(TextDataModelName.ADDRESS_NAME).editView.setText("Home")
        details.findViewById<View>(R.id.address_details_button).performClick()
        idle()
        // Street is still empty, so saving stops with a message naming that field.
        assertEquals("Fill in the field \u201cStreet\u201d", dialogMessage())
        rows.getValue(TextDataModelName.STREET).editView.setText("Lenina")
        rows.getValue(TextDataModelName.HOME).editView.setText("12")
        details.findViewById<View>(R.id.address_details_button).performClick()
        // After a valid save the screen finishes with RESULT_OK.
        waitFor { details.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
        // The saved address carries the district name Avtozavodsky, which the form never set.
        assertEquals("Avtozavodsky", stub.state.addressesOf(5).single().get("district_name").asString)

        // Hands the result back to the list, which must then reload and show the new address.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, null)
        val recycler = list.findViewById<RecyclerView>(R.id.address_list_recycler)
        waitFor { recycler.adapter!!.itemCount == 1 }

        // Delete, confirmed (on the row the list shows: a detached holder has no adapter position).
        waitFor { recycler.findViewHolderForAdapterPosition(0) != null }
        // Only an attached holder has an adapter position for the delete click to use.
        val row = recycler.findViewHolderForAdapterPosition(0)!!
        row.itemView.findViewById<View>(R.id.item_address_delete).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After confirming, the list empties, and so does the stub's store for client 5.
        waitFor { recycler.adapter!!.itemCount == 0 }
        assertTrue(stub.state.addressesOf(5).isEmpty())
    }

    @Test
    fun aLogoutThatCannotReachTheServerLeavesAGuestInTheDrawer() {
        val activity = openProfile()
        // With the server stopped, the logout request cannot succeed.
        stub.stop()
        activity.findViewById<View>(R.id.userButton).performClick()
        // The local session still ends without the server's answer.
        waitFor { AuthHolder.getToken() == null }
        val drawer = activity.findViewById<RecyclerView>(R.id.recycler_view_left_drawer).adapter as LeftMenuAdapter
        // The drawer's profile row must read Profile, its title for a guest.
        assertEquals("Profile", (0 until drawer.itemCount).map { drawer.getItem(it) }.first { it.type == MenuTypeItem.PROFILE }.title)
    }

    @Test
    fun anExpiredSessionSendsTheClientToTheMenu() {
        val activity = openProfile()
        // Clearing the stub's sessions makes the signed-in token stale for its next request.
        stub.state.sessions.clear()
        // The pull sends that request; the answer must clear the token and show the menu fragment.
        pull(activity.findViewById(R.id.userRefresh))
        waitFor { activity.supportFragmentManager.findFragmentByTag("MenuFragment") != null }
        assertNull(AuthHolder.getToken())

        val bonuses = Robolectric.buildActivity(BonusesActivity::class.java).setup().get()
        // With no token, a bonus screen finishes at once and starts MainActivity.
        waitFor { bonuses.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(bonuses).nextStartedActivity.component!!.className)
    }
}
