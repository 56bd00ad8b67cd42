package com.norneno.presentation.feature.history.view

import com.norneno.data.dto.history.Order
import com.norneno.presentation.base.view.IProgress

/**
 * Screen contract for one history order, extending IProgress.
 */
interface HistoryOrderView : IProgress {

    fun showOrder(order: Order)

    fun setRepeatClick(listener: () -> Unit)

    fun showMessage(errorResId: Int)
}
