/*
 * Lists the client's saved addresses and keeps them in step with the server responses. Loading,
 * deleting and reloading all go through execute, whose success replaces both the local addresses
 * list and the adapter's items with the response's items. A tap on a row or on its edit control
 * opens AddressDetailsActivity for a result, and a RESULT_OK from it fetches the list again.
 * Deletion sends AddressActionCommand with only an id and the delete action, so the list shown
 * afterwards is the one in that command's response.
 */
package com.norneno.presentation.feature.address.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.ws.response.AddressesResponse
import com.norneno.domain.async.callback.AsyncCommandTask
import com.norneno.domain.command.AddressActionCommand
import com.norneno.domain.command.AddressListCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.exception.SessionNotFountException
import com.norneno.extensions.bindView
import com.norneno.extensions.hide
import com.norneno.extensions.setVisible
import com.norneno.extensions.show
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.dialog.positiveButton
import com.norneno.presentation.base.dialog.negativeButton
import com.norneno.presentation.base.view.ViewCallbacks
import com.norneno.presentation.feature.address.adapter.AddressAdapter
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.utils.showDialog

/**
 * The client's saved addresses, opened from the profile: a tap or the pencil edits one in
 * AddressDetailsActivity, the bin deletes it after a confirmation, the button adds one. An expired
 * session goes to the menu.
 */
class AddressListActivity : BaseActivity() {

    private val toolbar: Toolbar by bindView(R.id.address_list_toolbar)
    private val recycler: RecyclerView by bindView(R.id.address_list_recycler)
    private val emptyView: View by bindView(R.id.address_list_empty)
    private val progressView: View by bindView(R.id.address_list_progress)
    private val addButton: View by bindView(R.id.address_list_add)

    /**
     * Kept beside the adapter because the adapter reports only positions; click handlers map a
     * position back to its Address through this list.
     */
    private var addresses: List<Address> = emptyList()
    private val adapter = AddressAdapter(emptyList())

    /**
     * Progress-only callbacks for the tasks: the spinner view is shown and hidden, and the other
     * ViewCallbacks members keep their defaults.
     */
    private val progress = object : ViewCallbacks {
        override fun showProgress() = progressView.show()
        override fun hideProgress() = progressView.hide()
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_list)
        toolbar.setTitle(R.string.client_addresses)
        setToolbar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // getOrNull drops a position outside the current list, such as one from a click that
        // arrives after the list was replaced.
        adapter.onItemClick = { position -> addresses.getOrNull(position)?.let { openDetails(it) } }
        // The edit control shares the row tap handler, so both open the same address for editing.
        adapter.onEditClick = adapter.onItemClick
        adapter.onDeleteClick = { position -> addresses.getOrNull(position)?.let { confirmDelete(it) } }
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        // A null address opens the details screen in add mode.
        addButton.setOnClickListener { openDetails(null) }

        execute(AddressListCommand(this))
    }

    private fun openDetails(address: Address?) {
        startActivityForResult(AddressDetailsActivity.newIntent(this, address), REQUEST_DETAILS)
    }

    private fun confirmDelete(address: Address) {
        showDialog(getString(R.string.address_delete_confirm, address.name.orEmpty())) {
            // Only the id and the action go to the server; the name is used just for the
            // confirmation text, with an empty string when it is missing.
            positiveButton(R.string.address_delete) { execute(AddressActionCommand(this@AddressListActivity, Address(action = "delete", addressId = address.id))) }
            negativeButton {}
        }
    }

    /** Runs a command that answers the addresses and shows them. */
    private fun execute(command: com.norneno.domain.command.BaseCommand<AddressesResponse>) {
        val task = AsyncCommandTask<AddressesResponse>(this)
        task.setView(progress)
        task.setShowError(true)
        // A response without items is shown as an empty list, which also reveals the empty view.
        task.onSuccess { showAddresses(it.items.orEmpty()) }
        task.onError {
            if (it is SessionNotFountException) {
                MainActivity.start(this, MenuTypeItem.MENU)
                finish()
            }
        }
        norneNoController.execute(command, task)
    }

    private fun showAddresses(items: List<Address>) {
        addresses = items
        adapter.clear()
        adapter.setItems(items)
        // The empty view is visible only when there are zero addresses, and hidden again as soon
        // as any arrive.
        emptyView.setVisible(items.isEmpty())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a saved address triggers a reload; a cancelled details screen leaves the list as it
        // is, and other request codes go to the base class.
        if (requestCode == REQUEST_DETAILS && resultCode == RESULT_OK) {
            execute(AddressListCommand(this))
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private companion object {
        const val REQUEST_DETAILS = 1
    }
}
