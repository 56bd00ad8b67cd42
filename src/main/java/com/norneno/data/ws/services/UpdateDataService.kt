/*
 * Runs background data refreshes on demand; it is a plain class, not an Android service. Both
 * public request methods pass an action string to controlStartService, which dispatches to the
 * matching update. Locations are fetched by running a LocationsRequest through the CommandExecutor
 * and applied with LocationsUpdater. Statistics are handed entirely to StatisticsUpdater. The
 * updating flag is shared between request and callbacks so that only one locations request is in
 * flight at a time.
 */
package com.norneno.data.ws.services

import android.content.Context
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.domain.async.callback.ResponseHandler
import com.norneno.domain.command.LocationsRequest
import com.norneno.domain.controller.CommandExecutor
import com.norneno.domain.logging.ErrorLogger
import com.norneno.domain.managers.LocationsUpdater
import com.norneno.domain.managers.StatisticsUpdater
import com.norneno.presentation.utils.AppExecutors

/**
 * Сервис для обновлений информации из Интернета
 */
class UpdateDataService(private val context: Context,
                        private val norneNoController: CommandExecutor,
                        private val appExecutors: AppExecutors) {

    companion object {
        private const val ACTION_UPDATE_LOCATIONS = "ACTION_UPDATE_LOCATIONS"
        private const val ACTION_UPDATE_STATISTIC = "ACTION_UPDATE_STATISTIC"
    }

    /**
     * Set when a locations request starts; it is cleared only inside the success or error
     * callback.
     */
    private var updating: Boolean = false

    fun requestStatisticsUpdate() {
        controlStartService(ACTION_UPDATE_STATISTIC)
    }

    fun requestLocationsUpdate() {
        controlStartService(ACTION_UPDATE_LOCATIONS)
    }

    /**
     * An action matching neither constant does nothing.
     */
    private fun controlStartService(action: String) {
        when (action) {
            ACTION_UPDATE_LOCATIONS -> updateLocations()
            ACTION_UPDATE_STATISTIC -> updateStatistics()
        }
    }

    private fun updateLocations() {
        if (updating) return

        updating = true

        val command = LocationsRequest(context, false)
        val handler = ResponseHandler<LocationsResponse>()
        handler.onError { t ->
            ErrorLogger.log(t)
            updating = false
        }
        handler.onSuccess { result ->
            if (!result.isError) {
                applyLocations(result)
            }
            updating = false
        }

        norneNoController.execute(command, handler)
    }

    private fun applyLocations(locations: LocationsResponse) =
            LocationsUpdater(locations).execute()

    /**
     * Unlike locations, statistics updates have no in-flight guard here, so repeated calls each
     * start an updater.
     */
    private fun updateStatistics() =
            StatisticsUpdater(context, norneNoController, appExecutors).execute()
}
