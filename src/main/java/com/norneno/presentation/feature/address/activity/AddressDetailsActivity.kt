/*
 * Lets the client add an address, or edit the one carried in the intent, and saves it through a
 * command. onCreate first reads the optional Address extra and picks the title from it. It then
 * wires the detail view's save and message callbacks and gives the view the regional fields of the
 * ADDRESS group, followed by the address to edit if there is one. save runs AddressActionCommand
 * in an AsyncCommandTask that uses the detail view for progress. Success finishes with the OK
 * result, while a SessionNotFountException replaces this screen with the menu.
 */
package com.norneno.presentation.feature.address.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.settings.AppSettings
import com.norneno.data.ws.response.AddressesResponse
import com.norneno.domain.async.callback.AsyncCommandTask
import com.norneno.domain.command.AddressActionCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.exception.SessionNotFountException
import com.norneno.extensions.bindView
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.dialog.positiveButton
import com.norneno.presentation.feature.address.view.AddressDetailsMvpView
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.utils.showDialog

/**
 * Adds an address, or edits the one passed in [newIntent]: AddressDetailsView shows the name, type
 * and district and the address fields of the regional settings, checks them and gives the address
 * to save (`address_action`). RESULT_OK means it was saved.
 */
class AddressDetailsActivity : BaseActivity() {

    private val toolbar: Toolbar by bindView(R.id.address_details_toolbar)
    private val detailsView: AddressDetailsMvpView by bindView(R.id.address_details_view)

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_details)
        // The safe cast gives null when the extra is absent or not an Address, which is the add
        // case; newIntent with a null address produces exactly that.
        val address = intent.getSerializableExtra(EXTRA_ADDRESS) as? Address
        toolbar.setTitle(if (address == null) R.string.address_new else R.string.address_edit)
        setToolbar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The first callback receives the address the view built, and the second shows a message
        // in a dialog whose single positive button only closes it.
        detailsView.setCallbacks({ save(it) }, { message -> showDialog(message) { positiveButton {} } })
        // Missing regional settings or fields give an empty list, so the view then has no address
        // fields to show.
        detailsView.setItems(AppSettings.getRegionalSettings()?.fields.orEmpty().filter { it.group == PersonalFields.ADDRESS })
        // Only in edit mode is the view filled from the existing address; a new address starts
        // from the empty fields.
        address?.let { detailsView.setAddress(it) }
    }

    private fun save(address: Address) {
        val task = AsyncCommandTask<AddressesResponse>(this)
        task.setView(detailsView)
        task.setShowError(true)
        task.onSuccess { finishWithResultOk() }
        task.onError {
            // Only an expired session is handled here; other errors are left to the task, which
            // was told to show them.
            if (it is SessionNotFountException) {
                MainActivity.start(this, MenuTypeItem.MENU)
                finish()
            }
        }
        norneNoController.execute(AddressActionCommand(this, address), task)
    }

    companion object {
        private const val EXTRA_ADDRESS = "extra_address"

        /**
         * A null address is stored as a null extra, so onCreate reads nothing back and opens in
         * add mode.
         */
        fun newIntent(context: Context, address: Address?): Intent =
            Intent(context, AddressDetailsActivity::class.java).putExtra(EXTRA_ADDRESS, address)
    }
}
