/*
 * Tests the Globals application object under Robolectric. It covers the start-up wiring, the
 * version check that onCreate runs against values saved in AppSettings, and the foreground hook
 * that refreshes the saved district from a StubServer. The version test sets the saved values and
 * then calls onCreate again by hand, so each call makes a fresh comparison. The district test
 * starts the stub and points AppSettings.serverUrl at it before any request.
 */
package com.norneno.domain

import android.app.Activity
import com.norneno.data.dto.Client
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.settings.AppSettings
import com.norneno.data.storage.AuthHolder
import com.norneno.domain.command.LocationsRequest
import com.norneno.domain.logging.ErrorLogger
import com.norneno.domain.utils.AppInfo
import com.norneno.stub.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The application object as the test runner builds it (the manifest names Globals). */
@RunWith(RobolectricTestRunner::class)
class GlobalsTest {

    private val app get() = RuntimeEnvironment.getApplication() as Globals
    /**
     * Only the district test starts a server; the other tests leave this null, and tearDown skips
     * it.
     */
    private var stub: StubServer? = null

    @After
    fun tearDown() {
        stub?.stop()
    }

    /**
     * Polls for up to ten seconds and idles the main looper between tries so that callbacks posted
     * there can run. On timeout it returns quietly, and the assertion after it reports the
     * failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun startBuildsTheComponentInjectsAndSetsUpTheErrorLog() {
        assertSame(app, Globals.instance)
        // Two calls return the same object, so the component is built once and then cached.
        assertSame(app.getAppComponent(), app.getAppComponent())
        assertNotNull(app.changeVersionManager)
        assertNotNull(app.updateDataService)

        ErrorLogger.log("probe")
        val line = ShadowLog.getLogsForTag("ErrorLogger").last().msg
        // Passing the line as the message makes a failure show what was actually logged.
        assertTrue(line, line.startsWith("[NorneNo/ru user=${AppInfo.getDeviceId()}]"))
    }

    @Test
    fun versionCheckDropsServerDataOnlyWhenTheDbVersionChanged() {
        val regional = RegionalSettings(null, null, null, null, null, null, null, null)
        fun prepare(versionCode: Int, dbVersion: Int) {
            AppSettings.setSavedVersionCode(versionCode)
            AppSettings.setSavedDbVersion(dbVersion)
            AppSettings.setRegionalSettings(regional)
        }
        // A file in the cache directory, which a change of DB version is expected to delete.
        val cached = File(app.cacheDir, "old.json").apply { writeText("{}") }
        AuthHolder.setToken("token")
        AuthHolder.setClient(Client("7", null, "Anna", null, null, null))

        // An older DB version: the stored server data goes, the token stays, both versions are saved.
        prepare(versionCode = 1, dbVersion = 15)
        // 15 is below the build's DB version, which the saved 16 afterwards shows; the version
        // code saved is 1.
        app.onCreate()
        assertNull(AppSettings.getRegionalSettings())
        assertNull(AuthHolder.getClient())
        assertFalse(cached.exists())
        assertEquals("token", AuthHolder.getToken())
        assertEquals(1, AppSettings.getSavedVersionCode())
        assertEquals(16, AppSettings.getSavedDbVersion())

        // A new version code alone keeps the data and saves the new code.
        prepare(versionCode = 0, dbVersion = 16)
        app.onCreate()
        assertNotNull(AppSettings.getRegionalSettings())
        assertEquals(1, AppSettings.getSavedVersionCode())
        assertFalse(AppSettings.isMigrationPending())

        // Unchanged: nothing happens.
        prepare(versionCode = 1, dbVersion = 16)
        // Set just before the unchanged run, so that it surviving shows onCreate left the settings
        // alone.
        AppSettings.setMigrationPending(true)
        app.onCreate()
        assertTrue(AppSettings.isMigrationPending())
        assertNotNull(AppSettings.getRegionalSettings())
    }

    @Test
    fun comingToTheForegroundBringsTheSavedDistrictInLineWithTheServer() {
        stub = StubServer().start()
        AppSettings.serverUrl = stub!!.url
        // The locations are fetched from the stub itself, so the saved country, city and district
        // match what the server returns later.
        val country = LocationsRequest(app, true).execute(true).countries!!.first()
        val city = country.cityList!!.first()
        val district = city.districts!!.first()
        AppDateSettings.saveCountry(country)
        AppDateSettings.saveCity(city)

        // Off: coming to the foreground leaves the saved district as it is.
        AppDateSettings.setUpdateOnStart(false)
        AppDateSettings.saveDistrict(district.copy(name = "Old name"))
        // setup drives the activity to resumed, which counts as coming to the foreground. The
        // sleep gives any background refresh time to finish before the check that nothing changed.
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals("Old name", AppDateSettings.savedDistrict!!.name)
        // Pausing and stopping sends the app to the background, so the next setup is a fresh
        // return to the foreground.
        first.pause().stop()

        // Renamed on the server: saved again under the new name.
        AppDateSettings.setUpdateOnStart(true)
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        waitFor { AppDateSettings.savedDistrict?.name == district.name }
        assertEquals(district, AppDateSettings.savedDistrict)
        second.pause().stop()

        // Dropped on the server: cleared; the country and city stay.
        AppDateSettings.saveDistrict(district.copy(id = 999))
        Robolectric.buildActivity(Activity::class.java).setup()
        waitFor { AppDateSettings.savedDistrict == null }
        assertNull(AppDateSettings.savedDistrict)
        assertEquals(city, AppDateSettings.savedCity)

        // Both changes are counted, sent to the server and reset.
        assertEquals(2, AppDateSettings.getUpdateCount())
        app.updateDataService.requestStatisticsUpdate()
        waitFor { AppDateSettings.getUpdateCount() == 0 }
        assertEquals(2, stub!!.state.updateCounts[AppInfo.getDeviceId()])
    }
}
