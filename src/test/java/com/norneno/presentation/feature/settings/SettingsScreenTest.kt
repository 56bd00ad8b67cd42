/*
 * Checks the settings screen as a user reaches it. Each test launches MainActivity with a plain
 * intent and waits for the drawer to fill. It then binds and clicks the drawer's SETTINGS row and
 * takes the view of the fragment tagged SettingsFragment as a TitleListView. That settings are
 * kept is checked by launching a second MainActivity in the same test and reading its theme
 * attribute, its settings rows or its content frame. The stub starts with the test instance, is
 * handed to openMainScreenOn before each test and is stopped after.
 */
package com.norneno.presentation.feature.settings

import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.extensions.resolveStringAttr
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.main.adapter.LeftMenuAdapter
import com.norneno.presentation.feature.newYear.NewYearFeature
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The settings screen through the main screen's drawer, against the stub. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    /**
     * A getter, so every use asks RuntimeEnvironment for the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val stub = StubServer().start()

    @Before
    fun setUp() {
        openMainScreenOn(stub) // Russia, Tolyatti, Avtozavodsky: the seed's first ones
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * Idles the main looper for 400 ms of Robolectric time, long enough for a drawer click to show
     * its fragment.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

    private fun waitFor(condition: () -> Boolean) = waitUntil(Duration.ofMillis(400), condition)

    /** Starts the main screen, as a start of the app does. */
    private fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        // Requires more than one drawer row before anything is tapped.
        waitFor { activity.findViewById<RecyclerView>(R.id.recycler_view_left_drawer).adapter!!.itemCount > 1 }
        return activity
    }

    /** Taps the drawer's settings row and returns the settings list. */
    private fun openSettings(activity: MainActivity): TitleListView {
        val menu = activity.findViewById<RecyclerView>(R.id.recycler_view_left_drawer)
        val adapter = menu.adapter as LeftMenuAdapter
        // first throws if no SETTINGS row exists, which fails the test here.
        val position = (0 until adapter.itemCount).first { adapter.getItem(it).type == MenuTypeItem.SETTINGS }
        // As with a real tap, the holder is bound at the row's position so its click listener
        // knows which item it stands for.
        val holder = adapter.createViewHolder(menu, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        holder.itemView.performClick()
        settle()
        // The !! fails the test if the click did not show the fragment within the settle time.
        return activity.supportFragmentManager.findFragmentByTag("SettingsFragment")!!.view as TitleListView
    }

    private fun themeRow(list: TitleListView) = list.views.keys.first { it.modelName == TextDataModelName.SETTINGS_THEME }

    /**
     * The snowfall counts as shown whenever the content frame has a child at index 1; no other
     * index is checked.
     */
    private fun snowfallShown(activity: MainActivity) =
        activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(1) != null

    @Test
    fun theChosenThemeIsStoredAndAppliedWhenTheAppStartsAgain() {
        val settings = openSettings(launch())
        assertEquals("Light", themeRow(settings).message)
        // Calls the list's click callback as a tap on the theme row would. This opens a choice
        // dialog, and item 1 in it must be Dark for the later assertions to hold.
        settings.clickListener!!.invoke(TextDataModelName.SETTINGS_THEME)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        settle()

        // A new activity reads the stored choice when it is created; resolving the theme attribute
        // shows the theme was applied, not only stored.
        val restarted = launch()
        assertEquals("Dark", restarted.resolveStringAttr(R.attr.themeName))
        assertEquals("Dark", themeRow(openSettings(restarted)).message)
    }

    @Test
    fun theSnowfallSwitchCoversTheScreenAndIsKeptForLaterStarts() {
        val activity = launch()
        val settings = openSettings(activity)
        // The snowfall row is present only when NewYearFeature reports enabled. The switch steps
        // below call the callback directly either way.
        assertEquals(NewYearFeature.isEnabled(), settings.views.keys.any { it.modelName == TextDataModelName.SETTINGS_NEW_YEAR })
        assertEquals(false, snowfallShown(activity))

        // Switching on adds the overlay to the running activity at once, with no idling, and a
        // fresh launch shows it too.
        settings.checkListener!!.invoke(TextDataModelName.SETTINGS_NEW_YEAR, true)
        assertEquals(true, snowfallShown(activity))
        assertEquals(true, snowfallShown(launch()))

        settings.checkListener!!.invoke(TextDataModelName.SETTINGS_NEW_YEAR, false)
        assertEquals(false, snowfallShown(activity))
        assertEquals(false, snowfallShown(launch()))
    }
}
