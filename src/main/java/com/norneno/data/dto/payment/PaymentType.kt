/*
 * Payment kinds, each bound by Gson to a lowercase wire string.
 */
package com.norneno.data.dto.payment

import com.google.gson.annotations.SerializedName

enum class PaymentType{

    @SerializedName("google_pay")
    GOOGLE_PAY,

    @SerializedName("online")
    ONLINE,

    @SerializedName("offline")
    OFFLINE
}
