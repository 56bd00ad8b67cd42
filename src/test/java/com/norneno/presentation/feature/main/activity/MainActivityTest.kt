/*
 * Robolectric tests of MainActivity against a StubServer. setUp opens the main screen on the stub
 * with a location chosen, and tearDown stops whichever stub is current. launch() builds the
 * activity, polls until the drawer's LeftMenuAdapter holds more than the single row shown before
 * the menu loads, then advances the looper clock so delayed work runs. tap() binds a drawer row
 * the way the list would and clicks it, and the dialog helpers read or confirm the latest
 * AlertDialog. The tests cover the drawer's rows and their cache, navigation to screens and
 * activities, developer settings, sign-in, reloading after a failed load, the basket total, the
 * daily version check with its notice, back handling, broadcasts and the theme restart.
 */
package com.norneno.presentation.feature.main.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v4.view.GravityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.google.gson.JsonObject
import com.norneno.data.dto.leftmenu.LeftMenuBasketItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.settings.AppSettings
import com.norneno.data.settings.ThemeSettings
import com.norneno.data.storage.AuthHolder
import com.norneno.domain.Globals
import com.norneno.domain.command.LocationsRequest
import com.norneno.domain.receiver.OrderEventReceiver
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.auth.activity.LoginActivity
import com.norneno.presentation.feature.developerSettings.DeveloperSettingsActivity
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.main.adapter.LeftMenuAdapter
import com.norneno.presentation.feature.main.view.MainViewImpl
import com.norneno.stub.StubServer
import com.norneno.openMainScreenOn
import com.norneno.signIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** The main screen against the stub, with Tolyatti / Avtozavodsky chosen. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * A getter, so each use reads the application Robolectric has set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This is a var because the pull-to-refresh test replaces it with a fresh server. It starts
     * when the test instance is built, so it is already running when setUp runs.
     */
    private var stub = StubServer().start()

    @Before
    fun setUp() {
        openMainScreenOn(stub) // Russia, Tolyatti, Avtozavodsky: the seed's first ones
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * Loads finish on other threads, so this sleeps in real time and idles the main looper each
     * round to let posted results land. The condition is checked once more after the 10 second
     * deadline, and a failure is reported as "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        assertTrue("timed out", condition())
    }

    /**
     * Advances the paused main looper's clock by 400 ms, which runs delayed posts that plain
     * idling would leave queued.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

    private fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        // Before the menu loads, the drawer holds a single row (the failed-load test sees exactly
        // 1), so more than one row means the server's menu has arrived.
        waitFor { menu(activity).itemCount > 1 }
        settle()
        return activity
    }

    private fun menu(activity: MainActivity) =
        activity.findViewById<RecyclerView>(R.id.recycler_view_left_drawer).adapter as LeftMenuAdapter

    private fun items(activity: MainActivity) = menu(activity).let { m -> (0 until m.itemCount).map { m.getItem(it) } }

    private fun view(activity: MainActivity) = activity.findViewById<MainViewImpl>(R.id.main_activity_view)

    /** Binds the drawer row of [type] as the list does and taps it. */
    private fun tap(activity: MainActivity, type: MenuTypeItem) {
        val menu = menu(activity)
        // The row is found by its type, not by a fixed position, so the order of the drawer rows
        // can change without breaking tap().
        val position = items(activity).indexOfFirst { it.type == type }
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_left_drawer)
        // Creating and binding the holder directly does not depend on the closed drawer having
        // laid the row out.
        val holder = menu.createViewHolder(list, menu.getItemViewType(position))
        menu.bindViewHolder(holder, position)
        holder.itemView.performClick()
        settle()
    }

    /**
     * Only the most recent dialog is read, so each check must come right after the action that
     * shows it.
     */
    private fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    private fun dialogText() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    @Test
    fun loadsTheMenuCachedFirstTheSettingsAndListsTheDrawer() {
        val activity = launch()
        // Thirteen rows in this order. The count of 13 is also what later tests wait for as "the
        // menu has loaded".
        assertEquals(listOf(MenuTypeItem.HEADER, MenuTypeItem.MENU, MenuTypeItem.SALE, MenuTypeItem.BASKET,
            MenuTypeItem.ORDER_HISTORY, MenuTypeItem.NOTIFICATION, MenuTypeItem.REVIEWS, MenuTypeItem.PROFILE,
            MenuTypeItem.ABOUT, MenuTypeItem.SETTINGS, MenuTypeItem.LOCATION, MenuTypeItem.PHONE,
            MenuTypeItem.DEVELOPER_SETTINGS), items(activity).map { it.type })
        // The phone row's title is the contact number served by the stub.
        assertEquals("+78482000101", items(activity).first { it.type == MenuTypeItem.PHONE }.title)
        assertEquals(MenuTypeItem.MENU, view(activity).currentType)
        // The theme settings arrive on their own after the menu, hence the wait and not a direct
        // read.
        waitFor { AppSettings.getThemeSettings()?.themeName == "Classic" }
        assertNotNull(AppSettings.getRegionalSettings()?.info)

        // A second start lists the cached menu without the server.
        stub.stop()
        // With the stub stopped, a new activity built without an intent still lists all 13 rows
        // right after setup(), so they come from the cache the first start stored.
        assertEquals(13, menu(Robolectric.buildActivity(MainActivity::class.java).setup().get()).itemCount)
    }

    @Test
    fun aTappedItemShowsItsScreenWithItsTitle() {
        val activity = launch()
        tap(activity, MenuTypeItem.SETTINGS)
        assertEquals(MenuTypeItem.SETTINGS, view(activity).currentType)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("SettingsFragment"))
        assertEquals("Settings", activity.title.toString())
    }

    @Test
    fun profileLocationPhoneAndDeveloperRowsOpenTheirActivities() {
        val activity = launch()
        val shadow = shadowOf(activity)

        tap(activity, MenuTypeItem.PROFILE)
        // The login screen is started for a result with request code 4, so it shows up in the
        // started-for-result queue.
        val login = shadow.nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        assertEquals(4, login.requestCode)

        tap(activity, MenuTypeItem.LOCATION)
        assertEquals(LocationActivity::class.java.name, shadow.nextStartedActivity.component!!.className)

        tap(activity, MenuTypeItem.PHONE)
        // The phone row first asks for confirmation. Only the positive button starts the dial
        // intent with a tel: URI.
        confirm()
        assertEquals("tel:+78482000101", shadow.nextStartedActivity.data.toString())

        tap(activity, MenuTypeItem.DEVELOPER_SETTINGS)
        assertEquals(DeveloperSettingsActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        // None of these four rows changes the screen shown, which stays on MENU.
        assertEquals(MenuTypeItem.MENU, view(activity).currentType)
    }

    @Test
    fun developerSettingsListZonePointAndSession() {
        AuthHolder.setToken("token-1")
        // The stub maps the session token to point 1, so the developer list shows zone "ru", point
        // "1" and the token itself.
        stub.state.sessions["token-1"] = 1
        val activity = Robolectric.buildActivity(DeveloperSettingsActivity::class.java).setup().get()
        val list = activity.findViewById<TitleListView>(R.id.developer_settings_list)
        // Each expected value is the message of the row whose modelName matches, looked up among
        // the keys of list.views.
        assertEquals(listOf("ru", "1", "token-1"), listOf(TextDataModelName.DEVELOPER_SETTINGS_ZONE,
            TextDataModelName.DEVELOPER_SETTINGS_POINT_ID, TextDataModelName.DEVELOPER_SETTINGS_SESSION)
            .map { name -> list.views.keys.first { it.modelName == name }.message })
    }

    @Test
    fun theSignedInClientsNameTitlesTheProfileRow() {
        signIn(stub, JsonObject().apply { addProperty("id", "7"); addProperty("name", "Anna") })
        val activity = launch()
        // The profile row's title turns into the client's name once the signed-in client is
        // loaded, which is not ready at launch.
        waitFor { items(activity).first { it.type == MenuTypeItem.PROFILE }.title == "Anna" }
        assertEquals("Anna", AuthHolder.getClient()?.name)
    }

    @Test
    fun pullToRefreshReloadsAMenuThatCouldNotLoad() {
        // With the stub stopped before the build, the menu load fails. Only the single placeholder
        // row stays and the error view shows.
        stub.stop()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { activity.findViewById<android.view.View>(R.id.error_loading).isShown }
        assertEquals(1, menu(activity).itemCount)

        stub = StubServer().start()
        // A new StubServer may listen on another address, so the app's server URL is pointed at it
        // before the reload.
        AppSettings.serverUrl = stub.url
        val refresh = activity.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.main_swipe_refresh)
        // SwipeRefreshLayout exposes no getter for its listener, so the private mListener field is
        // read by reflection. Calling onRefresh does what a pull would, without a touch gesture.
        val listener = android.support.v4.widget.SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(refresh) as android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        waitFor { menu(activity).itemCount == 13 }
        assertFalse(activity.findViewById<android.view.View>(R.id.error_loading).isShown)
    }

    @Test
    fun theBasketRowShowsTheBasketTotal() {
        val activity = launch()
        // An empty basket has no total, so the row shows no badge.
        assertEquals(0.0, (items(activity).first { it is LeftMenuBasketItem } as LeftMenuBasketItem).cost, 0.0)
        // The food comes from the activity's loaded menu cache. Each incParameterCount raises the
        // count added to the basket, here to 2.
        val food = activity.foodItemsCache.cached!!.categories!![0].foods!!.first { it.name == "Kappa maki" }
        food.incParameterCount()
        food.incParameterCount()
        activity.basket.addFood(food)
        // Two at 150 plus the district's paid delivery of 150 (free only from 1500).
        assertEquals(450.0, (items(activity).first { it is LeftMenuBasketItem } as LeftMenuBasketItem).cost, 0.0)
    }

    @Test
    fun startUpChecksTheVersionOnceADayAndShowsTheNoticeOnceAfterEachStartOfTheApp() {
        // Raising the seed's minimum version makes the next version check report an outdated app
        // with a notice mentioning "version 1.0".
        stub.state.seed.getAsJsonObject("app_version").addProperty("minimum", "2.0")
        (app as Globals).onCreate()
        val activity = launch()
        // Checked an hour ago: no new check, only the regional notice.
        assertEquals(listOf("Orders on holidays are delivered within 2 hours."), ShadowDialog.getShownDialogs().map {
            it.findViewById<TextView>(android.R.id.message)!!.text.toString() })
        // Another screen and back, or the main screen opened again: no second notice.
        tap(activity, MenuTypeItem.SETTINGS)
        tap(activity, MenuTypeItem.MENU)
        // 25 hours back (90,000,000 ms) is more than a day, so the next launch runs the check
        // again.
        AppSettings.lastVersionCheck = System.currentTimeMillis() - 25 * 3600_000L
        launch()
        // The version dialog joins the first notice, making two shown dialogs and no second
        // regional notice.
        waitFor { ShadowDialog.getShownDialogs().size == 2 }
        assertTrue(dialogText(), dialogText().contains("version 1.0"))
        // A completed check stores the current time, so lastVersionCheck falls within the last
        // minute.
        assertTrue(AppSettings.lastVersionCheck > System.currentTimeMillis() - 60_000)

        // The next start of the app shows it again.
        (app as Globals).onCreate()
        launch()
        // After the simulated app restart the regional notice is shown again as the third dialog.
        // The last check is recent, so no version dialog is added.
        assertEquals(3, ShadowDialog.getShownDialogs().size)
        assertEquals("Orders on holidays are delivered within 2 hours.", dialogText())
    }

    @Test
    fun aBasketThatCannotBePricedForTheDistrictGoesBackToTheLocationChoice() {
        // execute(true) loads the country list at once on the test thread. City 2 of zone "ru" is
        // picked, and its first district is stored as the current one.
        val samara = LocationsRequest(app, true).execute(true).countries!!.first { it.zone == "ru" }.cityList!!.first { it.id == 2 }
        AppDateSettings.saveDistrict(samara.districts!!.first())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // peek leaves the intent queued, so the next line can take it with nextStartedActivity.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LocationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // After the redirect to LocationActivity, the drawer keeps only its placeholder row.
        assertEquals(1, menu(activity).itemCount)
    }

    @Test
    fun backClosesTheDrawerThenGoesToTheMenuThenAsksToClearTheBasketAndExits() {
        val activity = launch()
        // false opens the drawer without animation, so it is open right away.
        view(activity).openDrawer(GravityCompat.START, false)
        tap(activity, MenuTypeItem.SETTINGS)
        view(activity).openDrawer(GravityCompat.START, false)
        // With the drawer open, back only closes it and leaves the current screen unchanged.
        activity.onBackPressed()
        assertEquals(MenuTypeItem.SETTINGS, view(activity).currentType)
        // The drawer slides shut before the next press; Robolectric draws no frames, so the
        // frames' computeScroll() calls are made here.
        repeat(5) { settle(); view(activity).computeScroll() }
        settle()
        assertFalse(view(activity).isDrawerOpen(GravityCompat.START))

        // With the drawer shut and a screen other than the menu shown, back returns to MENU.
        activity.onBackPressed()
        settle()
        assertEquals(MenuTypeItem.MENU, view(activity).currentType)

        val food = activity.foodItemsCache.cached!!.categories!![0].foods!!.first { it.name == "Kappa maki" }
        food.incParameterCount()
        activity.basket.addFood(food)
        // On the menu with a non-empty basket, back asks first. Confirming empties the basket and
        // finishes the activity.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertTrue(dialogText(), dialogText().contains("basket is not empty"))
        confirm()
        assertTrue(activity.basket.isEmpty())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun orderAndBonusBroadcastsOfferTheirScreens() {
        val activity = launch()
        // Leaving the menu first makes the bonus dialog's return to MENU visible.
        tap(activity, MenuTypeItem.SETTINGS)

        // The bonus broadcast shows its text in a dialog, and confirming it opens the menu.
        OrderEventReceiver.sendBonusesExpiration(activity, "Your bonuses expire tomorrow")
        settle()
        assertEquals("Your bonuses expire tomorrow", dialogText())
        confirm()
        assertEquals(MenuTypeItem.MENU, view(activity).currentType)

        // The order-status broadcast's dialog leads to ORDER_HISTORY when confirmed.
        OrderEventReceiver.sendChangeStatusOrder(activity)
        settle()
        assertTrue(dialogText(), dialogText().contains("status of your order"))
        confirm()
        assertEquals(MenuTypeItem.ORDER_HISTORY, view(activity).currentType)
    }

    @Test
    fun aThemeChangeRestartsTheMainScreenOnTheSameItem() {
        val activity = launch()
        tap(activity, MenuTypeItem.SETTINGS)
        val settings = activity.supportFragmentManager.findFragmentByTag("SettingsFragment")!!.view as TitleListView
        // The list's click listener is called with the theme row's model name, which opens a
        // choice dialog. Item 1 in that list is the dark theme.
        settings.clickListener!!.invoke(TextDataModelName.SETTINGS_THEME)
        dialog().listView.performItemClick(null, 1, 1)
        settle()
        // The chosen theme is stored at the list choice, before the restart is confirmed.
        assertEquals(R.style.DarkTheme, ThemeSettings.getThemeId())

        // Confirming starts MainActivity again. The new intent carries the current item (SETTINGS)
        // and a circular-reveal extra, so the new instance opens on the same screen.
        confirm()
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertEquals(MenuTypeItem.SETTINGS, restart.getSerializableExtra("EXTRA_TYPE_ITEM"))
        assertTrue(restart.hasExtra("KEY_EXTRA_CIRCULAR_REVEAL"))
    }
}
