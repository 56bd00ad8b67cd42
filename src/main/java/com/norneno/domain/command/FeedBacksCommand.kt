package com.norneno.domain.command

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.norneno.data.ws.response.FeedBackResponse
import com.norneno.presentation.feature.feedback.view.FeedBackMode

/**
 * Loads a page of [count] reviews: everyone's published ones, or (FEEDBACK_USER) the signed-in
 * client's own. Without [offsetId] the first page, otherwise the page after that review.
 */
class FeedBacksCommand(context: Context?, mode: FeedBackMode, count: Int, offsetId: String? = null) :
    BaseCommand<FeedBackResponse>(context, "feedbacks", FeedBackResponse::class.java) {

    private val body = Body(if (mode == FeedBackMode.FEEDBACK_USER) "user" else "all", count, offsetId)

    override fun body(): Any = body

    private class Body(
        @SerializedName("mode") val mode: String,
        @SerializedName("count") val count: Int,
        @SerializedName("offset_id") val offsetId: String?
    )
}
