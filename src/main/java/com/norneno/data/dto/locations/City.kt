/*
 * Gson builds each City from a locations payload, binding each field to the JSON key named in its
 * SerializedName; Serializable lets whole cities be passed along.
 */
package com.norneno.data.dto.locations

import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.PickupMode
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * mode, districts and pickupAddresses are nullable, and districts and pickupAddresses are var, so
 * they can be replaced after parsing.
 */
data class City(
    @SerializedName("id")
    val id: Int,
    @SerializedName("branch_id")
    val branchId: Int,
    @SerializedName("chain_id")
    val chainId: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("timezone")
    val timeZone: String,
    @SerializedName("mode")
    val mode: PickupMode?,
    @SerializedName("districts")
    var districts: ArrayList<District>?,
    @SerializedName("pickups")
    var pickupAddresses: List<PickupAddress>?
) : Serializable
