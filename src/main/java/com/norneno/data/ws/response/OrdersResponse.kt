package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.history.Order

/** The answer of `orders`: one page of the client's orders, newest first. */
class OrdersResponse(
    @SerializedName("orders")
    val orders: List<Order>?
)
