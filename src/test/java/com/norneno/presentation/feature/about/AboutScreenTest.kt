package com.norneno.presentation.feature.about

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.google.android.gms.maps.GoogleMap
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.base.view.NestedMapView
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.main.adapter.LeftMenuAdapter
import com.norneno.stub.StubServer
import com.norneno.openMainScreenOn
import com.norneno.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The about screen through the main screen's drawer, against the stub (Tolyatti / Avtozavodsky). */
@RunWith(RobolectricTestRunner::class)
class AboutScreenTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val stub = StubServer().start()

    @Before
    fun setUp() {
        openMainScreenOn(stub) // Russia, Tolyatti, Avtozavodsky: the seed's first ones
    }

    @After
    fun tearDown() = stub.stop()

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

    private fun waitFor(condition: () -> Boolean) = waitUntil(Duration.ofMillis(400), condition)

    /** Opens About from the drawer and waits until its map holds the pickup markers. */
    private fun openAbout(): Pair<MainActivity, GoogleMap> {
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        val menu = activity.findViewById<RecyclerView>(R.id.recycler_view_left_drawer)
        waitFor { menu.adapter!!.itemCount > 1 }
        val adapter = menu.adapter as LeftMenuAdapter
        val position = (0 until adapter.itemCount).first { adapter.getItem(it).type == MenuTypeItem.ABOUT }
        val holder = adapter.createViewHolder(menu, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        holder.itemView.performClick()
        lateinit var map: GoogleMap
        waitFor { activity.findViewById<NestedMapView>(R.id.about_map)?.visibility == View.VISIBLE }
        activity.findViewById<NestedMapView>(R.id.about_map).getMapAsync { map = it }
        // The map is shown with the about data; the markers follow 300 ms later.
        waitFor { map.markers.isNotEmpty() }
        return activity to map
    }

    private fun aboutHtml(activity: MainActivity) =
        shadowOf(activity.findViewById<WebView>(R.id.about_text)).lastLoadDataWithBaseURL.data

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    /** Answers the location request that the my-location button sent, as the system would. */
    private fun answerPermission(activity: MainActivity, result: Int) {
        val request = shadowOf(activity).nextStartedActivity
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.action)
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION),
            request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!.toList())
        activity.fragmentManager.findFragmentByTag("KPermissionsFragment")
            .onRequestPermissionsResult(986, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(result))
        settle()
    }

    @Test
    fun showsTheCityPickupPointsAsMarkersAndAnInfoWindowOffersTheRoute() {
        val (activity, map) = openAbout()
        assertEquals(listOf("Shinsei Avtozavodsky", "Shinsei Central"), map.markers.map { it.title })
        val texts = mutableListOf<String>()
        fun collect(v: View) {
            if (v is TextView) texts.add(v.text.toString())
            if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        val group = activity.findViewById<ViewGroup>(R.id.about_group)
        collect(group)
        assertTrue(texts.toString(), texts.containsAll(listOf("+78482000101", "Lenina 10", "10:00 - 23:00", "vk")))
        // The about HTML opens with a CSS rule that gets the theme's colours.
        val html = aboutHtml(activity)
        assertTrue(html, Regex("body\\{margin:0 color: #\\w+; background-color: #\\w+;\\}<p>Sushi").containsMatchIn(html))

        // Pulling to refresh (the view's retry listener) loads the about data again.
        stub.state.seed.getAsJsonObject("about").addProperty("information", "p{margin:0}<p>Now also ramen.</p>")
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.about_view_refresh)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { aboutHtml(activity).contains("Now also ramen.") }

        val marker = map.markers[0]
        map.infoWindowClickListener!!.onInfoWindowClick(marker)
        confirm()
        val p = marker.position
        assertEquals("geo:${p.latitude},${p.longitude}?q=${p.latitude},${p.longitude}(Shinsei Avtozavodsky)",
            shadowOf(activity).nextStartedActivity.data.toString())
    }

    @Test
    fun myLocationAsksForThePermissionAndEnablesTheLayerOrOffersTheSettings() {
        val (activity, map) = openAbout()
        val myLocation = activity.findViewById<View>(R.id.about_my_location)
        assertFalse(map.isMyLocationEnabled)

        myLocation.performClick()
        answerPermission(activity, PackageManager.PERMISSION_DENIED)
        assertFalse(map.isMyLocationEnabled)
        confirm()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        myLocation.performClick()
        answerPermission(activity, PackageManager.PERMISSION_GRANTED)
        assertTrue(map.isMyLocationEnabled)
        assertFalse(myLocation.isShown)
    }
}
