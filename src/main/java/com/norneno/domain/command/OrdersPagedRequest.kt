package com.norneno.domain.command

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.norneno.data.ws.response.OrdersResponse

/**
 * One page of the signed-in client's orders, newest first: page [page] (from 1) of [pageSize]
 * orders, only those in [orderState] when given. A page shorter than [pageSize] is the last.
 */
class OrdersPagedRequest(
        context: Context?,
        private val orderState: String? = null,
        private val pageSize: Int = 20,
        private val page: Int = 1
) : BaseCommand<OrdersResponse>(context, "orders", OrdersResponse::class.java) {

    override fun body(): Any = Body(page, pageSize, orderState)

    private class Body(
            @SerializedName("page") val page: Int,
            @SerializedName("page_size") val pageSize: Int,
            @SerializedName("state") val state: String?
    )
}
