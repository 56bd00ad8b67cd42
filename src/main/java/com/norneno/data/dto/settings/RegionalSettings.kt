/*
 * Holds one region's settings as Gson parses them, with each JSON key mapped to a property by its
 * serialized name. Every property is nullable, so a missing key leaves null. Java serialization
 * also needs the nested types to be Serializable.
 */
package com.norneno.data.dto.settings

import com.norneno.data.dto.TextData
import com.norneno.data.dto.bonuses.BonusesSettings
import com.norneno.data.dto.payment.Payment
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RegionalSettings(
    @SerializedName("fields") val fields: List<TextData>?,
    @SerializedName("payments") var payments: List<Payment>?,
    @SerializedName("pickup") val pickupSettings: PickupSettings?,
    @SerializedName("items") val items: ItemsSettings?,
    @SerializedName("info") val info: InfoSettings?,
    @SerializedName("bonuses") val bonusesSettings: BonusesSettings?,
    @SerializedName("preorder") val preOrderSettings: PreOrderSettings?,
    @SerializedName("chat") val chat: Chat?,
) : Serializable
