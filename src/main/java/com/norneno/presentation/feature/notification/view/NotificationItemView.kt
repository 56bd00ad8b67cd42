/*
 * Displays one notification in a rounded, shadowed card. bindNotification puts the title, message
 * and date into three child views. It also switches the title's style, and whether the message is
 * shown, on whether the notification has a title.
 */
package com.norneno.presentation.feature.notification.view

import android.content.Context
import android.util.AttributeSet
import com.NorneNo.TolyattiShinsei.R
import com.norneno.extensions.bindView
import com.norneno.extensions.hide
import com.norneno.extensions.show
import com.norneno.data.dto.Notification
import com.norneno.presentation.base.view.IconDateTextView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView

class NotificationItemView @JvmOverloads constructor(context: Context,
                       attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ShadowRoundedView(context, attrs, defStyleAttr) {
    /**
     * Each view is found by its id in the card's layout through the bindView delegate.
     */
    private val titleTextView: IconDateTextView by bindView(R.id.item_notification_title)
    private val messageTextView: IconDateTextView by bindView(R.id.item_notification_text)
    private val dateTextView: IconDateTextView by bindView(R.id.item_notification_date)

    fun bindNotification(notification: Notification) {
        // Without a title the message takes the title's place
        if (notification.title.isNullOrEmpty()) {
            titleTextView.setTextStyle(R.style.MainTextView)
            titleTextView.setText(notification.message)
            messageTextView.hide()
        } else {
            titleTextView.setTextStyle(R.style.MainTextViewSemiBold)
            titleTextView.setText(notification.title)
            // The message is shown again explicitly, since an earlier bind of a title-less
            // notification may have hidden it.
            messageTextView.show()
            messageTextView.setText(notification.message)
        }

        // The date is set in both branches, so every card shows it.
        dateTextView.setDate(notification.date)
    }
}
