package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.payment.D3S

/**
 * The answer to OrderCreateCommand. An online payment has a transaction to pay on the payment page;
 * a Google Pay one also has its 3DS data.
 */
class OrderCreateResponse(
    @SerializedName("order_id") val orderId: String,
    @SerializedName("order_number") val orderNumber: String,
    @SerializedName("total") val total: Double,
    @SerializedName("transaction_id") val transactionId: Int?,
    @SerializedName("d3s") val d3s: D3S?
)
