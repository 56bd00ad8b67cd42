/*
 * Turns country, city and district records into LocationModel rows, each with its type icon, and
 * finds a record again from the id a row carries. Countries are keyed by zone, while cities and
 * districts are keyed by their numeric id as a string.
 */
package com.norneno.presentation.feature.locations.mapper

import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.District
import com.norneno.data.dto.locations.LocationModel

object LocationModelMapper {

    fun mapCountry(country: Country): LocationModel {
        return LocationModel(country.zone, R.drawable.ic_country, country.name)
    }

    /**
     * Scans the list in order and returns the first country whose zone equals the given one.
     * Returns null when either argument is null or nothing matches.
     */
    fun findCountryByZone(zone: String?, list: List<Country>?): Country? {
        return if (zone != null && list != null) {
            list.forEach {
                if (it.zone == zone) {
                    return it
                }
            }
            null
        } else {
            null
        }
    }

    fun mapCity(city: City): LocationModel {
        return LocationModel(city.id.toString(), R.drawable.ic_city, city.name)
    }

    /**
     * Compares id.toString() with the given string, as mapCity builds it, so a modelId such as
     * "42" finds the city with id 42. Districts below are matched the same way.
     */
    fun findCityById(id: String?, list: List<City>?): City? {
        return if (id != null && list != null) {
            list.forEach {
                if (it.id.toString() == id) {
                    return it
                }
            }
            null
        } else {
            null
        }
    }

    fun mapDistrict(district: District): LocationModel {
        return LocationModel(district.id.toString(), R.drawable.ic_mappin, district.name)
    }

    fun findDistrictById(id: String?, list: List<District>?): District? {
        return if (id != null && list != null) {
            list.forEach {
                if (it.id.toString() == id) {
                    return it
                }
            }
            null
        } else {
            null
        }
    }
}
