package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName

/** A page of a list. A command reads it through a subclass that names T, so Gson knows the item type. */
open class ListResponse<T>(
    @SerializedName("items")
    val items: List<T>?
)
