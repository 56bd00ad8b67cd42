package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Label
import com.norneno.data.dto.settings.RegionalSettings

/** The answer of the food-items command: the menu of the chosen district, its labels and the regional settings. */
class FoodItemsResponse(
    @SerializedName("categories")
    val categories: List<CategoryFood>?,
    @SerializedName("labels")
    val labels: List<Label>?,
    @SerializedName("regional_settings")
    private val regionalSettings: RegionalSettings?
) {
    fun getRegionalSettings(): RegionalSettings? = regionalSettings
}
