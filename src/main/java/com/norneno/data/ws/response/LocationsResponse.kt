package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.locations.Country

/** The answer of `locations`: the chain's countries with their cities and districts. */
data class LocationsResponse(
    @SerializedName("countries")
    val countries: List<Country>?,
    @SerializedName("request_timestamp")
    val requestTimestamp: Long?
) {
    /** An answer without countries gives nothing to choose from or to update. */
    val isError: Boolean
        get() = countries.isNullOrEmpty()
}
