/*
 * Builds the whole order_create body once, at construction, from the basket lines and form fields,
 * then sends that same body through BaseCommand on every run. The private classes below fix the
 * JSON key of each value.
 */
package com.norneno.domain.command

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.CartItem
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.ws.response.OrderCreateResponse
import java.util.Date

/**
 * Places an order: the basket's lines (parameter id, count, chosen modifiers), the order form's
 * fields (named as in the order history: `sender_name`, `street`, ...), delivery or pickup, the
 * payment method, the bonuses paid and the pre-order time. The server prices it from its own data.
 */
class OrderCreateCommand(
    context: Context?,
    cityId: Int,
    districtId: Int,
    items: List<CartItem>,
    fields: Map<TextDataModelName, String>,
    isPickup: Boolean,
    pickupAddressId: Int?,
    paymentId: String,
    bonuses: Double,
    datePreOrder: Date?
) : BaseCommand<OrderCreateResponse>(context, "order_create", OrderCreateResponse::class.java) {

    /**
     * Each basket line keeps only the modifiers chosen at least once, gathered from all its
     * modifier categories; null categories or modifier lists count as empty. For example,
     * categories [A(x count 2, y count 0)] give [x:2]. Field keys are the enum constant names in
     * lower case, so SENDER_NAME becomes sender_name. Changes to the basket after construction do
     * not reach this body.
     */
    private val body = Body(
        cityId,
        districtId,
        items.map { item ->
            Line(item.parameterId, item.count, item.chosenParameter.categoryModifiers.orEmpty()
                .flatMap { it.modifiers.orEmpty() }
                .filter { it.count > 0 }
                .map { LineModifier(it.id, it.count) })
        },
        fields.entries.associate { it.key.name.lowercase() to it.value },
        if (isPickup) "pickup" else "delivery",
        pickupAddressId,
        paymentId,
        bonuses,
        datePreOrder
    )

    /**
     * Returns the prebuilt body, so repeating the command sends the same JSON.
     */
    override fun body(): Any = body

    private class Body(
        @SerializedName("city_id") val cityId: Int,
        @SerializedName("district_id") val districtId: Int,
        @SerializedName("items") val items: List<Line>,
        @SerializedName("fields") val fields: Map<String, String>,
        @SerializedName("delivery_method") val deliveryMethod: String,
        @SerializedName("pickup_address_id") val pickupAddressId: Int?,
        @SerializedName("payment_id") val paymentId: String,
        @SerializedName("bonuses") val bonuses: Double,
        @SerializedName("date_preorder") val datePreOrder: Date?
    )

    /**
     * One basket line: its parameter id, its count and its chosen modifiers.
     */
    private class Line(
        @SerializedName("id") val id: Int,
        @SerializedName("count") val count: Int,
        @SerializedName("modifiers") val modifiers: List<LineModifier>
    )

    private class LineModifier(@SerializedName("id") val id: Int, @SerializedName("count") val count: Int)
}
