/*
 * Withdraw rule holding one nullable integer from the JSON key items.
 */
package com.norneno.data.dto.bonuses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Withdraw(
    @SerializedName("items") val items: Int?
) : Serializable
