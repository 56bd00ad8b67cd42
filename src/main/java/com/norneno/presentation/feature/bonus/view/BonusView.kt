/*
 * Contract for the bonus-history screen: whoever drives it registers two request callbacks, then
 * delivers results through showBonuses or appendBonuses and ends a pull-to-refresh with
 * finishRefresh.
 */
package com.norneno.presentation.feature.bonus.view

import com.norneno.data.dto.bonuses.BonusReport
import com.norneno.data.ws.response.ListResponse
import com.norneno.presentation.base.view.ViewCallbacks

interface BonusView : ViewCallbacks {

    fun isListEmpty(): Boolean

    fun updateItems(firstPage: Boolean, showLoader: Boolean = true)

    fun showBonuses(res: ListResponse<BonusReport>?)

    fun appendBonuses(res: ListResponse<BonusReport>?)

    fun setRequestFirstItemsListener(requestFirstItems: (Int, Boolean, Boolean) -> Unit)

    fun setRequestMoreItemsListener(requestMoreItems: (Int, String) -> Unit)

    fun finishRefresh()
}
