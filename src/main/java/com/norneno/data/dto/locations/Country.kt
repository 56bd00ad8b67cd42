/*
 * Gson builds a country together with its money and bonus currencies, formats, phone rules and
 * city list.
 */
package com.norneno.data.dto.locations

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The JSON key "formats" fills the single non-null format field, while currency, bonusCurrency,
 * phoneRule and cityList may be null.
 */
data class Country(
    @SerializedName("name")
    val name: String,
    @SerializedName("zone")
    val zone: String,
    @SerializedName("currency")
    val currency: Currency?,
    @SerializedName("bonus")
    val bonusCurrency: BonusCurrency?,
    @SerializedName("formats")
    val format: Format,
    @SerializedName("phone_rules")
    val phoneRule: PhoneRule?,
    @SerializedName("cities")
    var cityList: ArrayList<City>?
) : Serializable
