/*
 * Gson maps a money currency's code, round, symbol, and its short and middle text forms.
 */
package com.norneno.data.dto.locations

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All five fields are declared non-null, and Serializable lets a Currency travel inside a Country.
 */
data class Currency(
    @SerializedName("code")
    val code: String,
    @SerializedName("round")
    val round: Int,
    @SerializedName("symbol")
    val symbol: String,
    @SerializedName("short_text")
    val shortText: String,
    @SerializedName("middle_text")
    val middleText: String
) : Serializable
