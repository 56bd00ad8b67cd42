package com.norneno.domain.managers

import com.norneno.data.settings.AppDateSettings
import com.norneno.data.ws.response.LocationsResponse

/**
 * Brings the saved country, city and district in line with a fresh locations answer: each one
 * is found again by its zone or id and saved as the server has it now (new name, phone or
 * delivery terms); one that is gone is cleared, with everything chosen below it.
 */
class LocationsUpdater(private val locations: LocationsResponse) {

    fun execute() {
        val savedCountry = AppDateSettings.savedCountry ?: return
        val country = locations.countries?.find { it.zone == savedCountry.zone }
        val savedCity = AppDateSettings.savedCity
        val city = savedCity?.let { saved -> country?.cityList?.find { it.id == saved.id } }
        val savedDistrict = AppDateSettings.savedDistrict
        val district = savedDistrict?.let { saved -> city?.districts?.find { it.id == saved.id } }

        if (country == savedCountry && city == savedCity && district == savedDistrict) return

        AppDateSettings.saveCountry(country)
        AppDateSettings.saveCity(city)
        AppDateSettings.saveDistrict(district)
        // Each change of the saved location is counted for the statistics (StatisticsUpdater).
        AppDateSettings.setUpdateCount(AppDateSettings.getUpdateCount() + 1)
    }
}
