/*
 * Robolectric tests of LocationListActivity. The activity gets a title and a list of LocationModel
 * parcelables as extras and shows them in a RecyclerView that the toolbar's SearchView filters. It
 * finishes with RESULT_OK and the chosen model's id under "model_id", either when a row is tapped
 * or at once when the list holds a single entry. intentWith builds the extras, and each test
 * builds its own activity from them.
 */
package com.norneno.presentation.feature.locations.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.locations.LocationModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LocationListActivityTest {

    /**
     * Ids are the 1-based positions as strings, so the third name given gets "3". Every entry
     * shares the city drawable.
     */
    private fun intentWith(vararg names: String) = Intent(RuntimeEnvironment.getApplication(), LocationListActivity::class.java)
        .putExtra("location_title", "City")
        .putParcelableArrayListExtra("extra_items", ArrayList(names.mapIndexed { i, name -> LocationModel("${i + 1}", R.drawable.ic_city, name) }))

    @Test
    fun theSearchFiltersByNameAndTheTappedRowComesBack() {
        val activity = Robolectric.buildActivity(LocationListActivity::class.java, intentWith("Tolyatti", "Samara", "Saratov")).setup().get()
        // Runs the posted main-thread work, such as filling the adapter, before the rows are
        // counted.
        ShadowLooper.idleMainLooper()
        val recycler = activity.findViewById<RecyclerView>(R.id.activity_location_recycler)
        assertEquals(3, recycler.adapter!!.itemCount)

        val search = activity.findViewById<Toolbar>(R.id.activity_location_toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        // The match ignores case and looks for a substring. "SAR" is in "Saratov" but not in
        // "Samara" (s-a-m-a-r-a) or "Tolyatti", so one row is left. Passing false changes the text
        // without submitting, so the filter follows the typed text alone.
        search.setQuery("SAR", false)
        ShadowLooper.idleMainLooper()
        assertEquals(1, recycler.adapter!!.itemCount)
        // Position 0 of the filtered list is Saratov. The result carries its id "3", not the
        // filtered position.
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("3", shadowOf(activity).resultIntent.getStringExtra("model_id"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSingleEntryComesBackAtOnce() {
        // With one entry the result is set during setup(), before any tap.
        val activity = Robolectric.buildActivity(LocationListActivity::class.java, intentWith("Almaty")).setup().get()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("1", shadowOf(activity).resultIntent.getStringExtra("model_id"))
        assertTrue(activity.isFinishing)
    }
}
