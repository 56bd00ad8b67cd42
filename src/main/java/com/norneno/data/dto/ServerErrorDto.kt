/*
 * Holds a numeric error code and an optional description, which Gson parses from JSON.
 */
package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

data class ServerErrorDto(
    @SerializedName("code") val code: Int,
    @SerializedName("description") val description: String?
)
