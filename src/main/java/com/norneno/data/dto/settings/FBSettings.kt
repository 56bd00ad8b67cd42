/*
 * Gson-mapped Facebook id and name, both nullable when absent.
 */
package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName

data class FBSettings(
    @SerializedName("id") val id: String?,
    @SerializedName("name") val name: String?
)
