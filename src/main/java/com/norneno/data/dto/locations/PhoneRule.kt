package com.norneno.data.dto.locations

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The country's phone numbers: the input mask, the prefix typed before the number and the regex a
 * whole number matches, each with the prefix ("full") and without it.
 */
data class PhoneRule(
    @SerializedName("mask")
    val mask: String?,
    @SerializedName("full_mask")
    val fullMask: String?,
    @SerializedName("prefix")
    val prefix: String?,
    @SerializedName("regex")
    val regex: String?,
    @SerializedName("full_regex")
    val fullRegex: String?
) : Serializable
