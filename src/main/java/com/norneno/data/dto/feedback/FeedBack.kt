/*
 * Gson-mapped feedback entry with text, status, an optional answer, image and author name. Whether
 * it is published is derived from the raw "onoff" string.
 */
package com.norneno.data.dto.feedback

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

data class FeedBack(
    @SerializedName("id")
    val id: String,
    @SerializedName("date")
    val date: Date,
    @SerializedName("text")
    val text: String,
    @SerializedName("status")
    val status: FeedBackType,
    @SerializedName("answer")
    val answer: String?,
    @SerializedName("image")
    var imageUrl: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("onoff")
    val onOff: String?
) : Serializable {

    /**
     * True only when onOff is exactly "on"; null or any other value, such as "On", counts as
     * unpublished.
     */
    val isPublished: Boolean
        get() = onOff == ON_OFF_STATE_ON

    companion object {
        private const val ON_OFF_STATE_ON = "on"
    }
}
