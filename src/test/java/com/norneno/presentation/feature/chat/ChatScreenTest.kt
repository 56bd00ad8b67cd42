/*
 * Drives the main screen against a local stub server to check that a chat entry from the regional
 * settings reaches the drawer and opens a chat screen. setUp prepares the main screen on the stub
 * and adds the chat to the stub's seed before any activity is built, so the menu loaded at launch
 * already holds it. The test finds the drawer row by its type, binds and clicks it by hand, reads
 * the fragment tagged "ChatFragment", and taps the field rows; each tap asks for confirmation
 * before an intent is started.
 */
package com.norneno.presentation.feature.chat

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.google.gson.JsonParser
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.main.adapter.LeftMenuAdapter
import com.norneno.stub.StubServer
import com.norneno.openMainScreenOn
import com.norneno.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The chat screen through the main screen's drawer, with a chat in the stub's regional settings. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Started as the field is created, so each test instance gets its own running stub; tearDown
     * stops it.
     */
    private val stub = StubServer().start()

    @Before
    fun setUp() {
        openMainScreenOn(stub) // Russia, Tolyatti, Avtozavodsky: the seed's first ones
        // The chat JSON goes under menu.regional_settings of the seed, and its three fields are
        // the rows the test later expects, in this order.
        stub.state.seed.getAsJsonObject("menu").getAsJsonObject("regional_settings").add("chat", JsonParser.parseString(
            """{"id": 1, "name": "Support", "fields": {"telegram": "https://t.me/norneno", "phone": "+78482000100", "hours": "10:00 - 23:00"}}"""))
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * Runs the main looper's tasks that fall due within 400 ms of virtual time, letting clicks and
     * fragment transactions finish.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

    private fun waitFor(condition: () -> Boolean) = waitUntil(Duration.ofMillis(400), condition)

    /**
     * Clicks the positive button of the most recent AlertDialog, then settles; the cast fails if
     * the latest dialog is not an AlertDialog.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    @Test
    fun showsTheChatsNameAndFieldsAndOpensItsLinksAndPhones() {
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        val menu = activity.findViewById<RecyclerView>(R.id.recycler_view_left_drawer)
        // The drawer fills asynchronously, and more than one item means the menu from the stub has
        // arrived.
        waitFor { menu.adapter!!.itemCount > 1 }
        val adapter = menu.adapter as LeftMenuAdapter
        // first throws if no drawer item has type CHAT, which fails the test when the chat is
        // missing from the menu.
        val position = (0 until adapter.itemCount).first { adapter.getItem(it).type == MenuTypeItem.CHAT }
        assertEquals("Support", adapter.getItem(position).title)
        // The holder is created and bound directly through the adapter rather than through a
        // layout pass, so its click runs the adapter's own binding.
        val holder = adapter.createViewHolder(menu, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        holder.itemView.performClick()
        settle()

        val view = activity.supportFragmentManager.findFragmentByTag("ChatFragment")!!.view!!
        assertEquals("Support", view.findViewById<TextView>(R.id.chat_name).text.toString())
        val group = view.findViewById<ViewGroup>(R.id.chat_fields)
        // Starts at child 1, so child 0 of the fields group is left out and rows 0 to 2 are the
        // telegram, phone and hours rows.
        val rows = (1 until group.childCount).map { group.getChildAt(it) as TextView }
        assertEquals(listOf("telegram: https://t.me/norneno", "phone: +78482000100", "hours: 10:00 - 23:00"),
            rows.map { it.text.toString() })
        // The hours row carries no link, so it must not be clickable.
        assertFalse(rows[2].hasOnClickListeners())

        rows[0].performClick()
        confirm()
        // nextStartedActivity hands back started intents in order: the telegram link opens as its
        // URL, and the phone opens as a tel: URI.
        assertEquals("https://t.me/norneno", shadowOf(activity).nextStartedActivity.data.toString())
        rows[1].performClick()
        confirm()
        assertEquals("tel:+78482000100", shadowOf(activity).nextStartedActivity.data.toString())
    }
}
