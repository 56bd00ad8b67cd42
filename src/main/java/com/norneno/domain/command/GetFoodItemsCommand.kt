package com.norneno.domain.command

import android.content.Context
import javax.inject.Inject
import com.google.gson.annotations.SerializedName
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.settings.AppSettings
import com.norneno.data.ws.response.FoodItemsResponse
import com.norneno.domain.cache.FoodItemsCache

/**
 * Loads the menu of the chosen city and district: categories with their foods, labels and the
 * regional settings. With the flag "from the cache" set and the cache holding a menu, that menu is
 * the answer; a menu from the server is cached and its regional settings are stored.
 */
class GetFoodItemsCommand @Inject constructor(context: Context?, private val foodItemsCache: FoodItemsCache) :
    BaseCommand<FoodItemsResponse>(context, "food_items", FoodItemsResponse::class.java) {

    override fun body(): Any = Body(AppDateSettings.savedCity?.id, AppDateSettings.savedDistrict?.id)

    override fun execute(flag: Boolean): FoodItemsResponse {
        foodItemsCache.cached?.let { if (flag) return it }
        val response = super.execute(flag)
        foodItemsCache.save(response)
        AppSettings.setRegionalSettings(response.getRegionalSettings())
        return response
    }

    private class Body(
        @SerializedName("city_id") val cityId: Int?,
        @SerializedName("district_id") val districtId: Int?
    )
}
