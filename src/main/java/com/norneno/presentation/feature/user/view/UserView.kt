/*
 * Declares the user screen's view contract: showing a client that may be null, registering
 * refresh, save and logout callbacks, forwarding menu selections, and remembering and restoring
 * saved values.
 */
package com.norneno.presentation.feature.user.view

import android.view.MenuItem
import com.norneno.data.dto.Client
import com.norneno.presentation.base.view.ViewCallbacks

interface UserView : ViewCallbacks {
    fun showClient(client: Client?)

    fun setOnRefreshListener(callback: () -> Unit)
    fun setOnSaveListener(callback: (String, String?) -> Unit)
    fun setOnLogoutListener(callback: () -> Unit)
    fun onMenuItemSelected(item: MenuItem?)

    fun rememberSavedValues()
    fun restoreSavedValues()
}
