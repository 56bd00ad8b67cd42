/*
 * Discount kinds, which Gson reads from the JSON values fixed and percent.
 */
package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

enum class DiscountType {
    @SerializedName("fixed")
    FIXED,
    @SerializedName("percent")
    PERCENT
}
