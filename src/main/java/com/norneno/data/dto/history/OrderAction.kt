/*
 * One timestamped status entry in an order's actions list, parsed by Gson.
 */
package com.norneno.data.dto.history

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

data class OrderAction(
    @SerializedName("date") val date: Date,
    @SerializedName("status") val status: String,
) : Serializable
