package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

/**
 * One current sale. isShowDetail is the card's expanded state, kept here so that it survives
 * rebinding; it is not part of the JSON.
 */
data class Sale(
    @SerializedName("title") val title: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("image") val imageUrl: String?
) {
    @Transient
    var isShowDetail: Boolean = false
}
