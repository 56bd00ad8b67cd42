/*
 * Bonus source kinds. Gson matches JSON strings to constants through each @SerializedName, and an
 * unrecognized string deserializes to null, hence the nullable type field in BonusReport.
 */
package com.norneno.data.dto.bonuses

import com.google.gson.annotations.SerializedName

enum class BonusType {
    @SerializedName("birthday") BIRTHDAY,
    @SerializedName("items") ITEMS,
    @SerializedName("feedback") FEEDBACK,
    @SerializedName("promo_code") PROMO_CODE,
    @SerializedName("registration") REGISTRATION,
    @SerializedName("invitation") INVITATION,
    @SerializedName("referral_code") REFERRAL_CODE,
    @SerializedName("referral") REFERRAL
}
