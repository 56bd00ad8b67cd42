/*
 * Lists the location choices passed in the start intent and returns the one picked to the caller.
 * newIntent packs a title and an optional list. onCreate reads them back under the same keys,
 * fills the list view and wires its selection to setResultAndFinish, which sets RESULT_OK with
 * "model_id" and closes the screen. onCreateOptionsMenu hands the menu's search field to the list
 * view for filtering.
 */
package com.norneno.presentation.feature.locations.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Menu
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ContextUtils
import com.norneno.extensions.bindView
import com.norneno.data.dto.locations.LocationModel
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.feature.locations.view.ILocationListView

class LocationListActivity : BaseActivity() {

    companion object {
        fun newIntent(activity: FragmentActivity, title: String, items: ArrayList<LocationModel>?): Intent {
            return Intent(activity, LocationListActivity::class.java).apply {
                // SINGLE_TOP reuses an instance already on top of the stack instead of stacking
                // another one.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("location_title", title)
                // A null list adds no extra, so onCreate reads null and leaves the list unfilled.
                items?.let {
                    putParcelableArrayListExtra("extra_items", it)
                }
            }
        }
    }

    private val locationListView by bindView<ILocationListView>(R.id.activity_location_container)

    private val toolbar: Toolbar by bindView(R.id.activity_location_toolbar)


    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_list)

        val title = intent.getStringExtra("location_title")
        toolbar.title = title
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setSupportActionBar(toolbar)

        // The key must match the one written in newIntent.
        val items = intent.getParcelableArrayListExtra<LocationModel>("extra_items")
        // With no items extra nothing is bound, and an empty list returns early, so the list stays
        // empty in both cases.
        items?.let {
            if (it.isEmpty()) {
                return
            } else if (it.size == 1) {
                setResultAndFinish(it[0].modelId)
            }
            locationListView.setItems(it)
            locationListView.setSelectListener { id -> setResultAndFinish(id) }
        }
    }

    private fun setResultAndFinish(id: String?) {
        // A null id goes to finishWithCode13 instead of setting a RESULT_OK result.
        id ?: return finishWithCode13()
        val resultIntent = Intent().apply { putExtra("model_id", id) }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.search_locations, menu)
        menu?.findItem(R.id.action_search)?.icon = ContextUtils.getDrawable(this, R.drawable.ic_action_search)
        // as? yields null when the item or its action view is missing or is not a SearchView, and
        // setSearchView accepts null.
        locationListView.setSearchView(menu?.findItem(R.id.action_search)?.actionView as? SearchView)
        return super.onCreateOptionsMenu(menu)
    }
}
