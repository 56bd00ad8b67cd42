/*
 * Gson maps the bonus currency's text, round and symbol keys into this class, and Serializable
 * lets instances be passed whole.
 */
package com.norneno.data.dto.locations

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BonusCurrency(
    @SerializedName("text")
    val text: String,
    @SerializedName("round")
    val round: Int,
    @SerializedName("symbol")
    val symbol: String
) : Serializable
