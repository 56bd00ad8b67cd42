/*
 * Exercises LocationActivity's choice of country, city and district against the stub's seed. Each
 * row click starts LocationListActivity for a result. pick reads the ids offered in that intent
 * and answers with one of them, and openedMain reads which MainActivity screen was started next.
 * Dialogs are fetched through ShadowDialog and pressed with a looper drain, since the click is
 * handed on through the main looper. Choices persist in AppDateSettings, and store writes them
 * directly to set up a saved location. Tests edit the seed's countries array in place to make
 * single-entry lists.
 */
package com.norneno.presentation.feature.locations.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.LocationModel
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.dto.textdata.TextDataModelName.CITY
import com.norneno.data.dto.textdata.TextDataModelName.COUNTRY
import com.norneno.data.dto.textdata.TextDataModelName.DISTRICT
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.settings.AppSettings
import com.norneno.data.ws.api.GsonProvider
import com.norneno.domain.food
import com.norneno.domain.parameter
import com.norneno.domain.put
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.stub.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowLooper

/** The location choice through LocationActivity against the stub (2 countries; Kazakhstan has one city with one district). */
@RunWith(RobolectricTestRunner::class)
class LocationActivityTest {

    private val stub = StubServer()
    /**
     * A getter, so the application is fetched on each use rather than once at construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        stub.start()
        // The URL is set before any activity launches, so the country list is loaded from this
        // stub.
        AppSettings.serverUrl = stub.url
    }

    @After
    fun tearDown() = stub.stop()

    @Test
    fun firstStartChoosesEachRowFromItsListThenStoresTheChoiceAndOpensTheMenu() {
        // A launcher intent with no saved location leads to the empty rows being shown.
        val activity = launch(launcherIntent()).loaded()
        assertEquals("", activity.shown(COUNTRY))

        activity.row(COUNTRY).performClick()
        // Both countries are offered, and "ru" is chosen.
        assertEquals(listOf("ru", "kz"), activity.pick("ru"))
        assertEquals("Russia", activity.shown(COUNTRY))
        // Two cities, then two districts: each list opens after the previous choice.
        assertEquals(listOf("1", "2"), activity.pick("1"))
        assertEquals(listOf("101", "102"), activity.pick("102"))

        // With no redirect extra, a launcher start opens MainActivity on MENU.
        assertEquals(MenuTypeItem.MENU, activity.openedMain())
        // The saved zone is the chosen country's zone.
        assertEquals("ru", AppDateSettings.getZone())
        assertEquals(1, AppDateSettings.savedCity!!.id)
        assertEquals(102, AppDateSettings.savedDistrict!!.id)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun singleEntriesAreChosenByThemselvesAndTheDialogSaysSo() {
        // Removing index 0 leaves only Kazakhstan.
        stub.state.seed.getAsJsonArray("countries").remove(0) // only Kazakhstan is left
        val widget = Intent(app, LocationActivity::class.java).putExtra("EXTRA_REDIRECT_MENU_ITEM", MenuTypeItem.ORDER_HISTORY)
        val activity = launch(widget)
        // The automatic choice ends in a dialog that appears only after the asynchronous load.
        waitUntil { ShadowDialog.getLatestDialog() != null }

        // All three rows are filled without any list being opened.
        assertEquals(listOf("Kazakhstan", "Almaty", "Medeu"), listOf(COUNTRY, CITY, DISTRICT).map { activity.shown(it) })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.message().contains("Almaty") && dialog.message().contains("Medeu"))
        // Nothing starts until the dialog is confirmed.
        assertNull(shadowOf(activity).nextStartedActivity)

        // The positive button confirms the choice and hands on to the requested screen.
        dialog.press(DialogInterface.BUTTON_POSITIVE)
        // The widget's screen opens once the choice is made.
        assertEquals(MenuTypeItem.ORDER_HISTORY, activity.openedMain())
        assertEquals(301, AppDateSettings.savedDistrict!!.id)
    }

    @Test
    fun changingCountryOrCityWithAFilledBasketAsksToClearItFirst() {
        // Stores "ru", city 1 and district 101, which the next line shows as the chosen district.
        store("ru", 1, 101)
        val activity = launch(Intent(app, LocationActivity::class.java)).loaded()
        assertEquals("Avtozavodsky", activity.shown(DISTRICT))
        // Fills the basket with 2 of a food priced at 300.
        activity.basket.put(food(1, parameter(10, 300.0)), 2)

        // A district change does not ask.
        activity.row(DISTRICT).performClick()
        // A district change opens its list straight away, with no dialog.
        assertNull(ShadowDialog.getLatestDialog())
        assertNotNull(shadowOf(activity).nextStartedActivityForResult)

        activity.row(COUNTRY).performClick()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.location_clear_basket_dialog), ask.message())
        // Declining keeps the location and starts no list.
        ask.press(DialogInterface.BUTTON_NEGATIVE)
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        activity.row(COUNTRY).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).press(DialogInterface.BUTTON_POSITIVE)
        // After agreeing, the country list opens; choosing "kz" fills its single city and district
        // by themselves, which brings up the second dialog.
        activity.pick("kz")
        (ShadowDialog.getLatestDialog() as AlertDialog).press(DialogInterface.BUTTON_POSITIVE)

        assertEquals(MenuTypeItem.MENU, activity.openedMain())
        // Confirming the change empties the basket.
        assertTrue(activity.basket.isEmpty())
        assertEquals("kz", AppDateSettings.getZone())
    }

    @Test
    fun aStoredChoiceGoesStraightOnToTheScreenAsked() {
        store("ru", 1, 101)

        // With a stored choice, the launcher goes straight to MENU without showing any list.
        assertEquals(MenuTypeItem.MENU, launch(launcherIntent()).openedMain())
        val widget = Intent(app, LocationActivity::class.java).putExtra("EXTRA_REDIRECT_MENU_ITEM", MenuTypeItem.ORDER_HISTORY)
        assertEquals(MenuTypeItem.ORDER_HISTORY, launch(widget).openedMain())
        // A shortcut passes the screen as the enum's name string, together with
        // EXTRA_IS_SHORT_CUT.
        val shortcut = launcherIntent().putExtra("EXTRA_TYPE_ITEM", MenuTypeItem.SALE.name).putExtra("EXTRA_IS_SHORT_CUT", true)
        assertEquals(MenuTypeItem.SALE, launch(shortcut).openedMain())
        // The app's own "change location" shows the choice, also when its country is the only one.
        stub.state.seed.getAsJsonArray("countries").remove(1)
        val change = launch(Intent(app, LocationActivity::class.java)).loaded()
        assertNull(shadowOf(change).nextStartedActivity)
        assertEquals(listOf("Tolyatti", "Avtozavodsky"), listOf(CITY, DISTRICT).map { change.shown(it) })
    }

    private fun launcherIntent() = Intent(Intent.ACTION_MAIN).setClass(app, LocationActivity::class.java)

    private fun launch(intent: Intent): LocationActivity =
        Robolectric.buildActivity(LocationActivity::class.java, intent).setup().get()

    private fun store(zone: String, cityId: Int, districtId: Int) {
        // Finds the country by zone in the seed and parses it with the app's Gson, so the saved
        // objects match what the app reads.
        val json = stub.state.seed.getAsJsonArray("countries").first { it.asJsonObject["zone"].asString == zone }
        val country = GsonProvider.gson.fromJson(json, Country::class.java)
        val city = country.cityList!!.first { it.id == cityId }
        AppDateSettings.saveCountry(country)
        AppDateSettings.saveCity(city)
        AppDateSettings.saveDistrict(city.districts!!.first { it.id == districtId })
    }

    /**
     * Polls every 10 ms for at most 10 s, draining the main looper between checks.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(condition())
    }

    /**
     * The map of the list's row views, keyed by model.
     */
    private fun LocationActivity.rows() = findViewById<TitleListView>(R.id.location_list).views

    private fun LocationActivity.loaded() = apply { waitUntil { rows().isNotEmpty() } }

    /**
     * The first row whose key's modelName matches.
     */
    private fun LocationActivity.row(name: TextDataModelName) = rows().entries.first { it.key.modelName == name }.value.textView

    private fun LocationActivity.shown(name: TextDataModelName) =
        row(name).findViewById<TextView>(R.id.text_input_message).text.toString()

    /** Answers the list the screen opened last with [id]; returns the ids the list offered. */
    private fun LocationActivity.pick(id: String): List<String> {
        // Each call takes one started-for-result intent, so successive picks answer successive
        // lists.
        val started = shadowOf(this).nextStartedActivityForResult
        assertEquals(LocationListActivity::class.java.name, started.intent.component!!.className)
        // The offered ids are read from extra_items before the list is answered.
        val offered = started.intent.getParcelableArrayListExtra<LocationModel>("extra_items")!!.map { it.modelId }
        // The chosen id goes back under "model_id" with RESULT_OK.
        shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("model_id", id))
        return offered
    }

    private fun LocationActivity.openedMain(): MenuTypeItem {
        // Takes the next started activity and fails unless it is MainActivity.
        val next = shadowOf(this).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        return next.getSerializableExtra("EXTRA_TYPE_ITEM") as MenuTypeItem
    }

    /** The dialog hands the click on through the main looper. */
    private fun AlertDialog.press(button: Int) {
        // performClick only hands the click on; the looper drain below lets the dialog's handler
        // run.
        getButton(button).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * android.R.id.message is the view that holds an AlertDialog's message text.
     */
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()
}
