package com.norneno.data.settings

import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.District
import com.norneno.data.settings.AppSettings.prefs
import com.norneno.data.settings.AppSettings.readJson
import com.norneno.data.settings.AppSettings.writeJson

/**
 * The user's location (country, city and district chosen on the location screen, stored as JSON)
 * and what follows from it: zone, currency, date pattern and phone rules; plus the update counters.
 */
object AppDateSettings {

    private const val KEY_COUNTRY = "saved_country"
    private const val KEY_CITY = "saved_city"
    private const val KEY_DISTRICT = "saved_district"
    private const val KEY_UPDATE_COUNT = "update_count"
    private const val KEY_UPDATE_ON_START = "update_on_start"

    private const val DEFAULT_DATE_PATTERN = "dd.MM.yyyy"

    val savedCountry: Country?
        get() = readJson(KEY_COUNTRY, Country::class.java)

    val savedCity: City?
        get() = readJson(KEY_CITY, City::class.java)

    val savedDistrict: District?
        get() = readJson(KEY_DISTRICT, District::class.java)

    fun saveCountry(country: Country?) = writeJson(KEY_COUNTRY, country)

    fun saveCity(city: City?) = writeJson(KEY_CITY, city)

    fun saveDistrict(district: District?) = writeJson(KEY_DISTRICT, district)

    /** The delivery terms of the saved district. */
    val deliveryInfo: DeliveryInfo?
        get() = savedDistrict?.deliveryInfo

    fun getZone(): String? = savedCountry?.zone

    /** The country's zone names its subdomain on the chain's sites. */
    fun getSubdomain(): String = getZone() ?: ""

    fun getCurrency(): String = savedCountry?.currency?.symbol ?: ""

    fun getCurrencyCode(): String = savedCountry?.currency?.code ?: ""

    fun getDatePattern(): String = savedCountry?.format?.date ?: DEFAULT_DATE_PATTERN

    /**
     * The country's phone prefix, when phone masks apply (see [PhoneMaskProvider.getPhoneMask]).
     */
    fun getPhonePrefix(force: Boolean): String? =
            if (PhoneMaskProvider.isMaskUsed(force)) savedCountry?.phoneRule?.prefix else null

    /** Statistics updates still to send; non-zero starts one when the app starts. */
    fun getUpdateCount(): Int = prefs.getInt(KEY_UPDATE_COUNT, 0)

    fun setUpdateCount(count: Int) = prefs.edit().putInt(KEY_UPDATE_COUNT, count).apply()

    /** Whether the locations are refreshed each time the app comes to the foreground. */
    fun isUpdateOnStart(): Boolean = prefs.getBoolean(KEY_UPDATE_ON_START, true)

    fun setUpdateOnStart(value: Boolean) = prefs.edit().putBoolean(KEY_UPDATE_ON_START, value).apply()

    object CurrencyProvider {

        /** The server address, ending in "/". */
        fun getBaseUrl(): String = AppSettings.serverUrl.let { if (it.endsWith("/")) it else "$it/" }

        /** The regex a whole phone number (with its prefix) matches, when phone masks apply. */
        fun getPhoneRegex(force: Boolean): String? =
                if (PhoneMaskProvider.isMaskUsed(force)) savedCountry?.phoneRule?.fullRegex else null
    }
}
