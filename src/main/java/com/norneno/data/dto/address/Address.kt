/*
 * Mutable, Gson-mapped and Java-serializable delivery address whose string parts can also be read
 * and written by a TextDataModelName key. getData and setData let a caller walk a list of keys and
 * bind each to one property without naming properties directly. The action property has no
 * SerializedName, so Gson maps it by its own name, "action".
 */
package com.norneno.data.dto.address

import com.norneno.data.dto.textdata.TextDataModelName
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Address (
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("district_id")
    var districtId: Int? = null,
    @SerializedName("district_name")
    var districtName: String? = null,
    @SerializedName("zip_code")
    var zipCode: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("type")
    var type: AddressType? = null,
    @SerializedName("street")
    var street: String? = null,
    @SerializedName("home")
    var home: String? = null,
    @SerializedName("housing")
    var housing: String? = null,
    @SerializedName("entrance")
    var entrance: String? = null,
    @SerializedName("entrance_code")
    var entranceCode: String? = null,
    @SerializedName("floor")
    var floor: String? = null,
    @SerializedName("apartment")
    var apartment: String? = null,

    var action: String? = null,
    @SerializedName("address_id")
    var addressId: Int? = null
) : Serializable {

    /**
     * Returns null for a null key and for any key outside the address keys listed below.
     */
    fun getData(textDataModelName: TextDataModelName?): String? {
        return textDataModelName?.let {
            when (textDataModelName) {
                TextDataModelName.ADDRESS_NAME -> name
                // A missing type reads as "HOME", so this key never yields null; the text is the
                // enum constant name, not the lowercase JSON value.
                TextDataModelName.ADDRESS_TYPE -> type?.toString() ?: AddressType.HOME.toString()
                TextDataModelName.STREET -> street
                TextDataModelName.HOME -> home
                TextDataModelName.HOUSING -> housing
                TextDataModelName.ENTRANCE -> entrance
                TextDataModelName.ENTRANCE_CODE -> entranceCode
                TextDataModelName.FLOOR -> floor
                TextDataModelName.APARTMENT -> apartment
                TextDataModelName.ZIP_CODE -> zipCode
                else -> null
            }
        }
    }

    /**
     * A null key or any key not listed is silently ignored, leaving the address unchanged.
     */
    fun setData(textDataModelName: TextDataModelName?, value: String) {
        textDataModelName?.apply {
            when (this) {
                // The explicit label is needed because inside apply a bare name would mean the
                // enum key's own read-only name.
                TextDataModelName.ADDRESS_NAME -> this@Address.name = value
                // Expects the constant name from getData, for example "WORK" gives WORK; the JSON
                // form "work" makes valueOf throw, and any unparsable value falls back to HOME.
                TextDataModelName.ADDRESS_TYPE ->
                    type = try{AddressType.valueOf(value)}catch (e: Exception) {AddressType.HOME}
                TextDataModelName.STREET -> street = value
                TextDataModelName.HOME -> home = value
                TextDataModelName.HOUSING -> housing = value
                TextDataModelName.ENTRANCE -> entrance = value
                TextDataModelName.ENTRANCE_CODE -> entranceCode = value
                TextDataModelName.FLOOR -> floor = value
                TextDataModelName.APARTMENT -> apartment = value
                TextDataModelName.ZIP_CODE -> zipCode = value
                else -> {}
            }
        }
    }

}
