/*
 * Gson-serializable description of one text field: its name, whether it is required, an optional
 * group and a length defaulting to 0.
 */
package com.norneno.data.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TextData(
    @SerializedName("name")
    val name: String,
    @SerializedName("required")
    val required: Boolean,
    @SerializedName("group")
    val group: PersonalFields?,
    @SerializedName("length")
    val length: Int = 0
) : Serializable
