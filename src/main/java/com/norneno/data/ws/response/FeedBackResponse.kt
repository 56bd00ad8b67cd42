package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.feedback.FeedBack

/** The answer of `feedbacks` (a page of reviews, newest first) and of `send_feedback` (the review sent). */
class FeedBackResponse(
    @SerializedName("feedbacks")
    val feedBacks: List<FeedBack>?
)
