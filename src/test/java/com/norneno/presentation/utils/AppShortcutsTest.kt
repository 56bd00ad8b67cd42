/*
 * Checks that the app's dynamic shortcuts appear only after MainActivity has filled its left
 * drawer. It then checks that each of the three shortcuts (menu, sales, order history) opens
 * LocationActivity, which passes its menu type on to MainActivity. A StubServer is started with
 * each test instance, handed to openMainScreenOn in setUp and stopped in tearDown.
 */
package com.norneno.presentation.utils

import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.settings.AppSettings
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.stub.StubServer
import com.norneno.utils.TextUtils2
import com.norneno.openMainScreenOn
import com.norneno.waitUntil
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
import java.time.Duration

/** The app's dynamic shortcuts, registered once the main screen has loaded the menu from the stub. */
@RunWith(RobolectricTestRunner::class)
class AppShortcutsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test, so this starts a fresh server every time, and
     * tearDown must stop it.
     */
    private val stub = StubServer().start()

    @Before
    fun setUp() {
        openMainScreenOn(stub)
    }

    @After
    fun tearDown() = stub.stop()

    private fun waitFor(condition: () -> Boolean) = waitUntil(Duration.ofMillis(100), condition)

    @Test
    fun afterTheMenuLoadsMenuSalesAndHistoryShortcutsOpenTheirScreensThroughLocationActivity() {
        val shortcuts = app.getSystemService(ShortcutManager::class.java)
        // The list is empty before MainActivity is built, so the shortcuts checked below can only
        // come from it.
        assertTrue(shortcuts.dynamicShortcuts.isEmpty())

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A drawer whose adapter is not set yet counts as zero items.
        waitFor { (main.findViewById<RecyclerView>(R.id.recycler_view_left_drawer).adapter?.itemCount ?: 0) > 1 }

        // The menu shortcut's label follows the configured title type, so the expected text is
        // looked up the same way.
        val menuTitle = app.getString(TextUtils2.getTitleResId(AppSettings.AppConfigHolder.getMenuTitleType()))
        // The shortcut manager keeps no order of its dynamic shortcuts; they are read by id.
        val byId = shortcuts.dynamicShortcuts.associateBy { it.id }
        // Comparing whole maps also fails on any extra or missing shortcut.
        assertEquals(mapOf("idMENU" to menuTitle, "idSALE" to "Sales", "idORDER_HISTORY" to "Order history"),
            byId.mapValues { it.value.shortLabel.toString() })

        // Each id is "id" plus the enum name, so MENU gives "idMENU"; getValue throws if one is
        // absent.
        listOf(MenuTypeItem.MENU, MenuTypeItem.SALE, MenuTypeItem.ORDER_HISTORY).forEach { type ->
            val intent: Intent = byId.getValue("id" + type.name).intent!!
            assertEquals(LocationActivity::class.java.name, intent.component!!.className)
            // With a location stored, LocationActivity goes straight on to the shortcut's screen.
            val location = Robolectric.buildActivity(LocationActivity::class.java, intent).setup().get()
            // Robolectric records the intents an activity starts; if none was started this is null
            // and the !! below fails.
            val started = shadowOf(location).nextStartedActivity
            assertEquals(MainActivity::class.java.name, started.component!!.className)
            assertEquals(type, started.getSerializableExtra("EXTRA_TYPE_ITEM"))
        }
    }
}
