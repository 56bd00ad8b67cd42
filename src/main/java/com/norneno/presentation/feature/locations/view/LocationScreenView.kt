package com.norneno.presentation.feature.locations.view

import com.norneno.data.dto.locations.LocationViewState
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.presentation.base.activity.ToolbarConfig
import com.norneno.presentation.base.view.ViewCallbacks

interface LocationScreenView : ViewCallbacks {

    /**
     * Supplies the current state the presenter reads when deciding what to load or show.
     */
    fun getLocationViewState(): LocationViewState?

    fun showLoading()

    fun hideLoading()

    /**
     * Shows the message carried by a locations response.
     */
    fun showWsMessage(locationsResponse: LocationsResponse)

    fun setToolbarConfig(config: ToolbarConfig)

    fun setOnRefresh(listener: () -> Unit)

    fun setOnSearchQuery(listener: (query: String?) -> Unit)

    fun setOnRetry(listener: () -> Unit)

    /**
     * Reports whether a swipe refresh is currently in progress.
     */
    fun isRefreshing(): Boolean
    
    fun isEmptyState(): Boolean

    fun showContent()
}
