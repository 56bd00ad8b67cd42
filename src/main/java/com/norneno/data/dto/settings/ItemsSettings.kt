/*
 * Carries a single integer discount read from the "discount" JSON key.
 */
package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ItemsSettings(
    @SerializedName("discount") val discount: Int
) : Serializable
