/*
 * Adapts a plain Kotlin lambda to SwipeRefreshLayout's refresh listener, calling it on every
 * pull-to-refresh.
 */
package com.norneno.presentation.feature.user.view

import android.support.v4.widget.SwipeRefreshLayout

private class RefreshListener(private val callback: () -> Unit) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        callback()
    }
}
