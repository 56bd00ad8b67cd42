/*
 * Gson-mapped feedback reference for an order; date is nullable because it may be absent.
 */
package com.norneno.data.dto.feedback

import com.google.gson.annotations.SerializedName

import java.util.Date

data class OrderFeedback(
    @SerializedName("id")
    val id: String,
    @SerializedName("date")
    val date: Date?
)
