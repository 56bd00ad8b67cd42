package com.norneno.presentation.feature.locations.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.Toast
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.domain.Cart
import com.norneno.domain.async.callback.AsyncCommandTask
import com.norneno.domain.command.LocationsRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.extensions.bindView
import com.norneno.presentation.base.activity.ToolbarConfig
import com.norneno.presentation.feature.locations.view.LocationScreenView
import com.norneno.presentation.feature.main.activity.MainActivity
import javax.inject.Inject

/**
 * The launcher: the choice of country, city and district, then the main screen. The launcher, a
 * shortcut and the widget go straight to the main screen once a choice is stored; [start] (the
 * app's own "change location") always shows the choice.
 */
class LocationActivity : ToolbarConfig() {

    private val locationView: LocationScreenView by bindView(R.id.location_view)
    private val toolbar: Toolbar by bindView(R.id.location_toolbar)

    @Inject
    lateinit var basket: Cart

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)
        toolbar.setTitle(R.string.title_change_location)
        setToolbar(toolbar)

        // hasSavedLocation(): country, city and district were all stored when the view was made.
        if (locationView.hasSavedLocation() && isOpenedFromOutside()) {
            openMainScreen()
            return
        }
        locationView.setToolbarConfig(this)
        locationView.setOnMessage { message -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show() }
        locationView.setOnConfirm { confirm() }
        // The swipe spinner already shows, so the reload shows no progress of its own.
        locationView.setOnRetry { loadLocations(false) }
        loadLocations(true)
    }

    /** The launcher and shortcuts start with ACTION_MAIN, the widget and notifications with a redirect. */
    private fun isOpenedFromOutside(): Boolean =
        intent.action == Intent.ACTION_MAIN || intent.hasExtra("EXTRA_REDIRECT_MENU_ITEM")

    private fun loadLocations(shown: Boolean) {
        val task = AsyncCommandTask<LocationsResponse>(this)
        task.setView(locationView)
        task.onSuccess {
            locationView.showContent()
            locationView.showLocations(it)
        }
        // showError() shows the error view in place of the list.
        task.onError { locationView.showError() }
        norneNoController.execute(LocationsRequest(this, true), task, shown)
    }

    /**
     * The district is chosen: a changed country or city takes a basket priced for the old menu
     * (the view asked before the change), then the choice is stored (saveSelection()).
     */
    private fun confirm() {
        if (locationView.isCountryOrCityChanged()) basket.clear()
        locationView.saveSelection()
        openMainScreen()
    }

    private fun openMainScreen() {
        MainActivity.start(this, redirectType())
        finish()
    }

    /** The widget and notifications put the MenuTypeItem itself, shortcuts put its name. */
    private fun redirectType(): MenuTypeItem {
        val redirect = intent.getSerializableExtra("EXTRA_REDIRECT_MENU_ITEM") as? MenuTypeItem
        if (redirect != null) return redirect
        if (intent.getBooleanExtra("EXTRA_IS_SHORT_CUT", false)) {
            return MenuTypeItem.valueOf(intent.getStringExtra("EXTRA_TYPE_ITEM")!!)
        }
        return MainActivity.defaultMenuType
    }

    companion object {
        /** Also called with the Application (CrashHandler), hence a new task. */
        fun start(context: Context) {
            val intent = Intent(context, LocationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
