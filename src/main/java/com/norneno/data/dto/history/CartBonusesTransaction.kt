/*
 * Gson maps one bonus movement: an optional sum plus optional related ids.
 */
package com.norneno.data.dto.history

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CartBonusesTransaction(
    @SerializedName("sum") val sum: Double?,
    @SerializedName("ids") val ids: List<Int>?
) : Serializable
