package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.feedback.OrderFeedback

/** The answer of `order_feedbacks`: the signed-in client's orders that have no review yet, newest first. */
class OrderFeedbackResponse(
    @SerializedName("orders")
    val orders: List<OrderFeedback>?
)
