/*
 * Loads the notifications through NotificationsCommand and shows them with NotificationAdapter.
 * onViewCreated starts the first load with the spinner on, and each pull starts another. Every
 * load stops the spinner when it ends. Only a success replaces the list and shows the empty view
 * when no notifications came back. View references are cleared in onDestroyView, while the adapter
 * lives as long as the fragment.
 */
package com.norneno.presentation.feature.notification.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.ws.response.NotificationsResponse
import com.norneno.domain.async.callback.AsyncCommandTask
import com.norneno.domain.command.NotificationsCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.extensions.setVisible
import com.norneno.presentation.base.fragment.BaseFragment
import com.norneno.presentation.feature.notification.adapter.NotificationAdapter

/**
 * The client's notifications, newest first as the server sends them. Pull to refresh reloads
 * them; an empty list shows the empty text instead.
 */
class NotificationFragment : BaseFragment() {

    private val adapter = NotificationAdapter()
    private var refreshView: SwipeRefreshLayout? = null
    private var emptyView: View? = null

    override fun inject(appComponent: AppComponent) {}

    override fun getTitleResId(context: Context): Int = R.string.title_notifications

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_notifications, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshView = view.findViewById(R.id.notifications_refresh)
        emptyView = view.findViewById(R.id.notifications_empty)
        val recyclerView = view.findViewById<RecyclerView>(R.id.notifications_list)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        refreshView?.setOnRefreshListener { loadNotifications(false) }
        refreshView?.isRefreshing = true
        // True for this first load and false for loads started by a pull; the flag is passed to
        // commandExecutor().execute as is.
        loadNotifications(true)
    }

    private fun loadNotifications(shown: Boolean) {
        // requireActivity throws if the fragment is no longer attached when a load starts.
        val task = AsyncCommandTask<NotificationsResponse>(requireActivity())
        // Errors are toasted unless the pull's spinner shows the load.
        task.setShowError(true)
        task.onSuccess {
            refreshView?.isRefreshing = false
            adapter.setItems(it.notifications)
            // After an error the list and the empty view keep their previous state.
            emptyView?.setVisible(adapter.itemCount == 0)
        }
        task.onError { refreshView?.isRefreshing = false }
        commandExecutor().execute(NotificationsCommand(context), task, shown)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Callbacks that arrive after the view is destroyed then find null and change no view.
        refreshView = null
        emptyView = null
    }
}
