/*
 * Lists the activity categories, and Gson maps each constant from its lowercase JSON name.
 */
package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

import java.io.Serializable

enum class ActivityField : Serializable {
    @SerializedName("flowers")
    FLOWERS,
    @SerializedName("food_and_drink")
    FOOD_AND_DRINK,
    @SerializedName("other")
    OTHER
}
