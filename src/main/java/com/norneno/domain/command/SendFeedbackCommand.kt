/*
 * Builds the send_feedback body only when the command runs, reading and encoding the photo at that
 * moment, and returns BaseCommand's FeedBackResponse unchanged.
 */
package com.norneno.domain.command

import android.content.Context
import android.util.Base64
import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.ws.response.FeedBackResponse
import java.io.File

/** Sends the signed-in client's review; the photo, if any, goes as Base64 in the JSON body. */
class SendFeedbackCommand(
    context: Context?,
    private val text: String,
    private val type: FeedBackType,
    private val photo: File?,
    private val orderId: String?
) : BaseCommand<FeedBackResponse>(context, "send_feedback", FeedBackResponse::class.java) {

    /**
     * The whole file is read into memory on the thread that runs the command. NO_WRAP keeps the
     * Base64 text free of line breaks. A read failure is thrown from body(), outside BaseCommand's
     * try, so it is not turned into NoInternetException.
     */
    override fun body(): Any = Body(text, type, photo?.let { Base64.encodeToString(it.readBytes(), Base64.NO_WRAP) }, orderId)

    private class Body(
        @SerializedName("text") val text: String,
        @SerializedName("status") val status: FeedBackType,
        @SerializedName("photo") val photo: String?,
        @SerializedName("order_id") val orderId: String?
    )
}
