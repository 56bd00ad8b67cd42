/*
 * Shared item count for food entries, serialized as "count" and changed only through these
 * methods.
 */
package com.norneno.data.dto.foods

import com.google.gson.annotations.SerializedName

abstract class BaseFoodItem {

    @SerializedName("count")
    var count: Int = 0
        private set

    fun incCount() {
        count++
    }

    /**
     * Stops at zero, so repeated calls never make the count negative.
     */
    open fun decCount() {
        if (count > 0) {
            count--
        }
    }

    /**
     * Unlike decCount, accepts any value, including negative ones.
     */
    fun setFoodCount(count: Int) {
        this.count = count
    }

    fun clearCount() {
        this.count = 0
    }
}
