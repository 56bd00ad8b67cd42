/*
 * Serializable payment option mapped by Gson, with helpers that tell cash and Google Pay choices
 * apart.
 */
package com.norneno.data.dto.payment

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Payment (
    @SerializedName("id")
    val id:String,

    @SerializedName("name")
    val name:String,

    @SerializedName("type")
    val type:PaymentType,

    @SerializedName("url_back")
    val urlBack: UrlBack?,

    @SerializedName("merchantId")
    val merchantId: String?,

    @SerializedName("gateway")
    val gateway: String
):Serializable {

    /**
     * Exact, case-sensitive name match, so "cash" or "CASH" returns false.
     */
    fun isCash(): Boolean = Cash == name

    /**
     * Decided by type alone, whatever the name says.
     */
    fun isGooglePay():Boolean = type == PaymentType.GOOGLE_PAY
}

private const val Cash = "Cash"
