/*
 * Gson maps one ordered line: name, count, cost, article and optional Modifier list.
 */
package com.norneno.data.dto.history

import com.norneno.data.dto.foods.Modifier
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CartOrderItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String?,
    @SerializedName("count") val count: Int,
    @SerializedName("cost") val cost: Double,
    @SerializedName("article") val article: String?,
    @SerializedName("modifiers") val modifiers: List<Modifier>?
) : Serializable {
    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it.
     */
    var imageUrl: String? = null
}
