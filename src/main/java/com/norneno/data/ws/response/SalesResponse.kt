package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.Sale

/** The answer of `sales`: the current sales of the chosen city. */
class SalesResponse(
    @SerializedName("sales")
    val sales: List<Sale>?
)
