/*
 * Gson-mapped message settings: a minutes count plus flags for permanent clients and prepayment
 * orders.
 */
package com.norneno.data.dto.message

import com.google.gson.annotations.SerializedName

data class MessageSettings(
    @SerializedName("minutes")
    val minutes:Int,

    @SerializedName("permanent_client")
    val permanentClient:Boolean,

    @SerializedName("prepayment_order")
    val prepaymentOrder:Boolean
)
