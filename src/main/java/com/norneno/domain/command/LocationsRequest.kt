package com.norneno.domain.command

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.norneno.data.ws.response.LocationsResponse

/**
 * Loads the chain's countries, cities and districts. With [all] false only the country of the
 * zone already chosen comes back (enough to refresh the saved location); with true, every country.
 */
class LocationsRequest(context: Context?, private val all: Boolean) :
    BaseCommand<LocationsResponse>(context, "locations", LocationsResponse::class.java) {

    override fun body(): Any = Body(all)

    private class Body(@SerializedName("all") val all: Boolean)
}
