/*
 * The country's date pattern; AppDateSettings falls back to dd.MM.yyyy when it is null.
 */
package com.norneno.data.dto.locations

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Format(
    @SerializedName("date")
    val date: String?
) : Serializable
