/*
 * Holds a client profile that Gson parses from JSON, with every field nullable; userId comes from
 * the key id and promoCode from referral_code, and only name and dateOfBirth can be reassigned.
 */
package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

data class Client(

        @SerializedName("id")
        val userId: String?,

        @SerializedName("phone")
        val phone: String?,

        @SerializedName("name")
        var name: String?,

        @SerializedName("date_of_birth")
        var dateOfBirth: String?,

        @SerializedName("referral_code")
        val promoCode: String?,

        @SerializedName("balance")
        val balance: Double?
)
