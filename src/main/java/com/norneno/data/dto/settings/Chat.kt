/*
 * Gson-mapped chat with id, name and optional string field map, Java-serializable.
 */
package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Chat(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("fields") val fields: Map<String, String>?
) : Serializable
