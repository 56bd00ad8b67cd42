/*
 * A profile screen that loads the client and lets UserView save edits, refresh the data or log
 * out. Each action builds a command and an AsyncCommandTask tied to baseActivity and userView,
 * sets error and success handlers, and hands both to commandExecutor. A successful load or update
 * calls mainContract's onUserChanged and pushes the result or saved state back into userView. A
 * missing session sends navigation to the main menu. userView exists only after onViewCreated, so
 * every use goes through a safe call.
 */
package com.norneno.presentation.feature.user.profile

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.storage.AuthHolder
import com.norneno.data.ws.response.ClientInfoResponse
import com.norneno.domain.async.callback.AsyncCommandTask
import com.norneno.domain.command.ClientInfoCommand
import com.norneno.domain.command.LogoutCommand
import com.norneno.domain.command.UpdateProfileCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.exception.SessionNotFountException
import com.norneno.domain.exception.UpdateBirthdayException
import com.norneno.presentation.base.fragment.BaseFragment
import com.norneno.presentation.feature.user.view.UserView
import com.norneno.utils.showMessageDialog

class UserFragment : BaseFragment() {
    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    /**
     * Null until onViewCreated assigns it. Handlers that run without a view skip their view
     * updates.
     */
    private var userView: UserView? = null


    companion object Factory {
        fun create() : UserFragment = UserFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu would not be invoked, and userView would never get
        // the edit/done item.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?)
            : View?
            = inflater.inflate(R.layout.fragment_user, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws if the layout's userView does not implement UserView.
        userView = view.findViewById<View>(R.id.userView) as UserView

        userView?.setOnSaveListener(this::updateProfile)
        // Pull-to-refresh passes false for shouldToast, while the first load uses the default
        // true. The flag goes to execute as its third argument.
        userView?.setOnRefreshListener( { loadUser(false) } )
        userView?.setOnLogoutListener(this::logout)

        loadUser()
    }

    private fun loadUser(shouldToast: Boolean = true) {
        val clientInfoCommand = ClientInfoCommand(context)
        val callback = AsyncCommandTask<ClientInfoResponse>(baseActivity())
        callback.setView(userView)
        // Only loading turns on setShowError. updateProfile and logout leave it unset.
        callback.setShowError(true)
        callback.onError {
            // A lost session goes back to the main menu, and no connection shows a dialog. Any
            // other exception gets no extra handling here.
            when(it) {
                is SessionNotFountException -> navigator()?.showMenuType(MenuTypeItem.MENU)
                is NoInternetException -> showMessageDialog(R.string.client_error_update) { }
            }
        }
        callback.onSuccess {
            mainContract()?.onUserChanged()
            userView?.showClient(it.client)
        }

        commandExecutor()
                .execute(clientInfoCommand, callback, shouldToast)
    }

    private fun updateProfile(name: String, birthday: String?) {
        val updateProfileCommand = UpdateProfileCommand(context, name, birthday)
        val callback = AsyncCommandTask<ClientInfoResponse>(baseActivity())
        callback.setView(userView)
        callback.onError {
            when(it) {
                is UpdateBirthdayException ->
                    showMessageDialog(R.string.general_error_birthday) { }
                is NoInternetException ->
                    showMessageDialog(R.string.client_error_update) { }
                is SessionNotFountException ->
                    navigator()?.showMenuType(MenuTypeItem.MENU)
            }

            // This runs after any error, including types the when above does not match, so the
            // edited fields always go back to their last saved values.
            userView?.restoreSavedValues()
        }
        callback.onSuccess {
            mainContract()?.onUserChanged()
            // Records the values just saved, which restoreSavedValues returns to after a later
            // failed update.
            userView?.rememberSavedValues()

            showMessageDialog(R.string.client_updated) { }
        }

        commandExecutor().execute(updateProfileCommand, callback)
    }

    private fun logout() {
        val logoutCommand = LogoutCommand(context)
        val callback = AsyncCommandTask<ClientInfoResponse>(baseActivity())
        callback.setView(userView)
        callback.onError {
            // Local logout goes ahead even if the server call fails. The executor is reset, the
            // token cleared, and the menu rebuilt, the same as on success apart from clearing the
            // token.
            commandExecutor().reset(true)
            AuthHolder.setToken(null)
            mainContract()?.onUserChanged()
            // MENU is shown first, then PROFILE, both with the true flag; the success branch below
            // keeps the same order.
            navigator()?.showMenuType(MenuTypeItem.MENU, true)
            navigator()?.showMenuType(MenuTypeItem.PROFILE, true)
        }
        callback.onSuccess {
            commandExecutor().reset(true)
            mainContract()?.onUserChanged()
            navigator()?.showMenuType(MenuTypeItem.MENU, true)
            navigator()?.showMenuType(MenuTypeItem.PROFILE, true)
        }

        commandExecutor().execute(logoutCommand, callback)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.edit_done, menu)
        // Hands the inflated edit/done item to userView so the view can drive it. findItem returns
        // null if the menu resource lacks that id.
        userView?.onMenuItemSelected(menu.findItem(R.id.action_edit_done))
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun getTitleResId(context: Context): Int = R.string.client_title
}
