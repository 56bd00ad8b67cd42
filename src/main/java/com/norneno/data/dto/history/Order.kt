/*
 * Describes one order from the order history as Gson reads it from JSON, with each property bound
 * by @SerializedName to its JSON key and the cart, pickup address and actions parsed into nested
 * types. Values such as floor, persons, discount and minutes to done are kept as strings, while
 * total is a Double.
 */
package com.norneno.data.dto.history

import com.norneno.data.dto.PickupAddress
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

/**
 * Several properties differ from their keys: number is order_number, name and phone are
 * sender_name and sender_phone, cartOrder is cart, and status is status_order. Gson fills fields
 * by reflection without Kotlin null checks, so a missing id or date arrives as null. Java
 * serialization succeeds only if CartOrder, PickupAddress and OrderAction are serializable too.
 */
data class Order(
    @SerializedName("id") val id: String,
    @SerializedName("order_number") val number: String,
    @SerializedName("cart") val cartOrder: CartOrder,
    @SerializedName("total") val total: Double,
    @SerializedName("sender_name") val name: String?,
    @SerializedName("sender_phone") val phone: String?,
    @SerializedName("recipient_name") val recipientName: String?,
    @SerializedName("recipient_phone") val recipientPhone: String?,
    @SerializedName("street") val street: String?,
    @SerializedName("zip_code") val zipCode: String?,
    @SerializedName("home") val home: String?,
    @SerializedName("housing") val housing: String?,
    @SerializedName("entrance") val entrance: String?,
    @SerializedName("entrance_code") val entranceCode: String?,
    @SerializedName("floor") val floor: String?,
    @SerializedName("apartment") val apartment: String?,
    @SerializedName("change") val change: String?,
    @SerializedName("persons") val persons: String?,
    @SerializedName("discount") val discount: String?,
    @SerializedName("comment") val comment: String?,
    @SerializedName("postcard") val postcard: String?,
    @SerializedName("date") val date: Date,
    @SerializedName("status_order") val status: String,
    @SerializedName("date_preorder") val datePreOrder: Date?,
    @SerializedName("prepayment") val prepayment: Boolean,
    @SerializedName("payment_method") val paymentMethod: String?,
    @SerializedName("minutes_to_done") val minutesToDone: String?,
    @SerializedName("delivery_method") val deliveryMethod: String?,
    @SerializedName("district_name") val districtName: String?,
    @SerializedName("timestamp_countdown") val timestampCountdown: String?,
    @SerializedName("pickup_address") val pickupAddress: PickupAddress?,
    @SerializedName("actions") val actions: List<OrderAction>?,
    @SerializedName("feedback_id") val feedbackId: Int?
) : Serializable
