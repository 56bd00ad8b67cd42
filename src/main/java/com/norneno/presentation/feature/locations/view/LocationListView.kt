/*
 * Shows a filterable list of LocationModel rows in a RecyclerView. setItems keeps a full copy and
 * a filtered copy, and gives the adapter the filtered list itself. Typing in the attached
 * SearchView rebuilds that list in place and notifies the adapter. Taps go to whichever select
 * listener is set at the moment of the tap.
 */
package com.norneno.presentation.feature.locations.view

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.NorneNo.TolyattiShinsei.R
import com.norneno.analytics.tracking.SearchTracker
import com.norneno.extensions.bindView
import com.norneno.data.dto.locations.LocationModel
import com.norneno.presentation.feature.locations.adapter.LocationListAdapter

class LocationListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr), ILocationListView {

    private val locationRecycler: RecyclerView by bindView(R.id.activity_location_recycler)

    private val items = mutableListOf<LocationModel>()
    private val filteredItems = mutableListOf<LocationModel>()
    private var adapter: LocationListAdapter? = null
    private var selectListener: ((String) -> Unit)? = null
    private var searchView: SearchView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Set once inflation is done, when the recycler child exists in the view tree.
        locationRecycler.layoutManager = LinearLayoutManager(context)
    }

    override fun setItems(itemsList: ArrayList<LocationModel>) {
        items.clear()
        items.addAll(itemsList)
        filteredItems.clear()
        filteredItems.addAll(itemsList)
        // The lambda reads selectListener when a row is tapped, so the listener may be set after
        // this call, as the activity does.
        adapter = LocationListAdapter(filteredItems) { selectListener?.invoke(it) }
        locationRecycler.adapter = adapter
    }

    override fun setSearchView(searchView: SearchView?) {
        this.searchView = searchView
        this.searchView?.setOnSearchClickListener(SearchClickListener)
        this.searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true marks the submit as handled, since filtering already runs on every
            // text change.
            override fun onQueryTextSubmit(query: String): Boolean = true
            override fun onQueryTextChange(newText: String): Boolean {
                filter(newText)
                return true
            }
        })
    }

    /**
     * Matches a case-insensitive substring of the name, so "ber" keeps "Berlin", and an empty
     * query restores every item. The list is refilled in place because the adapter holds this same
     * list.
     */
    private fun filter(it: String) {
        filteredItems.clear()
        if (it.isEmpty()) {
            filteredItems.addAll(items)
        } else {
            filteredItems.addAll(items.filter { item -> item.name.contains(it, ignoreCase = true) })
        }
        adapter?.notifyDataSetChanged()
    }

    override fun setSelectListener(selectListener: (String) -> Unit) {
        this.selectListener = selectListener
    }

    /**
     * Only records a search event through SearchTracker when the search field is opened.
     */
    object SearchClickListener : OnClickListener {
        override fun onClick(view: View?) {
            SearchTracker.track()
        }
    }
}
