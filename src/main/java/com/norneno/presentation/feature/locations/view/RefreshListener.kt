package com.norneno.presentation.feature.locations.view

import android.support.v4.widget.SwipeRefreshLayout

// Adapts a Kotlin function to SwipeRefreshLayout's refresh callback.
private class RefreshListener(private val action: () -> Unit) : SwipeRefreshLayout.OnRefreshListener {

    /**
     * Called once per completed swipe, and the spinner stays until refreshing is turned off.
     */
    override fun onRefresh() {
        action.invoke()
    }
}
