package com.norneno.domain.cache

import com.norneno.data.ws.response.FoodItemsResponse

/**
 * The last food items loaded, kept for the life of the app so a screen can show them at once.
 */
class FoodItemsCache {

    var cached: FoodItemsResponse? = null
        private set

    fun save(response: FoodItemsResponse) {
        cached = response
    }
}
