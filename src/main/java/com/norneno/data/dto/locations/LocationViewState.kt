package com.norneno.data.dto.locations

/**
 * What the location screen changed against the stored choice; FIRST_START while nothing complete
 * is stored.
 */
enum class LocationViewState {
    FIRST_START,
    CHANGED_NOTHING,
    CHANGED_COUNTY,
    CHANGED_CITY,
    CHANGED_DISTRICT
}
