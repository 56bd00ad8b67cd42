/*
 * Shows one order action as a row: the action's date in the app's date pattern with the default
 * locale, and its status text with an icon. Child views are found by id through bindView
 * delegates, and bindAction fills them in.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.history.OrderAction
import com.norneno.data.settings.AppDateSettings
import com.norneno.domain.utility.DateFormatter
import com.norneno.domain.helpers.OrderStatusHelper
import com.norneno.extensions.bindView
import com.norneno.presentation.base.view.IconDateTextView
import java.text.SimpleDateFormat
import java.util.Locale

class HistoryActionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val dateTextView: IconDateTextView by bindView(R.id.history_details_action_date)
    private val actionTextView: IconDateTextView by bindView(R.id.history_details_action)

    /**
     * This is built once per view, so the date pattern is read when the view is constructed.
     */
    private val dateFormat: SimpleDateFormat = DateFormatter(AppDateSettings.getDatePattern(), Locale.getDefault())

    /**
     * The icon goes only on the status text, not on the date. The caller resolves iconRes.
     */
    fun bindAction(action: OrderAction, iconRes: Int) {
        dateTextView.setText(dateFormat.format(action.date))
        actionTextView.setText(OrderStatusHelper.getStatusText(action.status))
        actionTextView.setIcon(iconRes)
    }

}
