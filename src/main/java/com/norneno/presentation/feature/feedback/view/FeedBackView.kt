/*
 * Contract between the feedback screen and its presenter. The presenter installs callbacks for
 * sending feedback and for requesting the first page or a further page. Results come back through
 * the show, append and attach methods.
 */
package com.norneno.presentation.feature.feedback.view

import android.view.MenuItem
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.ws.response.FeedBackResponse
import com.norneno.data.ws.response.OrderFeedbackResponse
import com.norneno.presentation.base.view.ViewCallbacks
import com.norneno.presentation.feature.feedback.adapter.FeedBackAdapter
import java.io.File

interface FeedBackView : ViewCallbacks {

    /**
     * The argument tells whether a photo is already attached (the form passes photoFile != null).
     */
    fun setImageSendClickListener(imageSendFeedBackClickListener: (hasPhoto: Boolean) -> Unit)

    fun setSendFeedBackListener(sendFeedBackListener: (text: String, feedBackType: FeedBackType?, imageFile: File?, orderId: String?) -> Unit)

    fun setMenuItem(menuItem: MenuItem?)

    fun setAdapter(adapter: FeedBackAdapter?)

    fun isListEmpty(): Boolean

    fun setFirstItemsRequester(requester: (mode: FeedBackMode, pageSize: Int, force: Boolean, silent: Boolean) -> Unit)

    /**
     * offsetId is the id of the last loaded feedback; the next page starts after it.
     */
    fun setMoreItemsRequester(requester: (mode: FeedBackMode, pageSize: Int, offsetId: String) -> Unit)

    /**
     * silent defaults to true; only pull-to-refresh passes false.
     */
    fun updateItems(force: Boolean, silent: Boolean = true)

    fun clearItems()

    fun showFeedBacks(response: FeedBackResponse?)

    fun appendFeedBacks(response: FeedBackResponse?)

    fun attachFile(file: File?)

    fun showOrderFeedbacks(response: OrderFeedbackResponse?)
}
