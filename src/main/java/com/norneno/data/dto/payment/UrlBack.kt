/*
 * Serializable pair of optional string lists that Gson fills from "success" and "fail".
 */
package com.norneno.data.dto.payment

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class UrlBack(
    @SerializedName("success")
    val success:List<String>?,

    @SerializedName("fail")
    val fail:List<String>?
): Serializable
