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

    fun saveSelection()

    fun showError()

    /**
     * Builds the country, city and district list from a locations response.
     */
    fun showLocations(locationsResponse: LocationsResponse)

    fun setToolbarConfig(config: ToolbarConfig)

    fun setOnConfirm(listener: () -> Unit)

    fun setOnMessage(listener: (message: String?) -> Unit)

    fun setOnRetry(listener: () -> Unit)

    /**
     * Reports whether country, city and district were all stored when the view was made.
     */
    fun hasSavedLocation(): Boolean
    
    fun isCountryOrCityChanged(): Boolean

    fun showContent()
}
