package com.norneno.domain.command

import android.content.Context
import com.norneno.data.ws.response.OrderFeedbackResponse

/** Loads the signed-in client's orders that a review can be about. */
class OrderFeedbacksCommand(context: Context?) :
    BaseCommand<OrderFeedbackResponse>(context, "order_feedbacks", OrderFeedbackResponse::class.java)
