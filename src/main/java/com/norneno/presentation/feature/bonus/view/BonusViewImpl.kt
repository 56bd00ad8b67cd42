/*
 * Shows bonus reports in a one-column staggered list with pull-to-refresh, an empty-state image
 * and a progress view, all found by id after inflation. It fetches nothing itself: updateItems and
 * the adapter's load-more event pass the adapter's current offset to callbacks set from outside,
 * invoked with ?. so a request made before registration is dropped. Results come back through
 * showBonuses, which replaces the items and picks list or empty image, or appendBonuses, which
 * only adds.
 */
package com.norneno.presentation.feature.bonus.view

import android.content.Context
import android.content.res.Configuration
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.NorneNo.TolyattiShinsei.R
import com.NorneNo.TolyattiShinsei.R.id as ViewIds
import com.norneno.core.refresh.RefreshTracker
import com.norneno.data.dto.bonuses.BonusReport
import com.norneno.data.ws.response.ListResponse
import com.norneno.extensions.colorPrimary
import com.norneno.extensions.hasItems
import com.norneno.extensions.hide
import com.norneno.extensions.setVisible
import com.norneno.extensions.show
import com.norneno.utils.ResourceUtils
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.view.BaseToolbar
import com.norneno.presentation.base.view.layoutManager.FSStaggeredGridLayoutManager
import com.norneno.presentation.feature.bonus.adapter.BonusesAdapter

class BonusViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), BonusView {

    /**
     * Created on first access; its getOffset supplies the offset for both kinds of request.
     */
    private val bonusesAdapter by lazy { BonusesAdapter() }
    private var requestFirstItemsCallback: ((Int, Boolean, Boolean) -> Unit)? = null
    private var requestMoreItemsCallback: ((Int, String) -> Unit)? = null
    /**
     * Kept so onConfigurationChanged can update the span count; null until onFinishInflate runs.
     */
    private var layoutManager: FSStaggeredGridLayoutManager? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        with(findViewById<BaseToolbar>(ViewIds.bonusesToolbar)) {
            title = ResourceUtils.getString(R.string.bonus_history)

            // The host context must be a BaseActivity, or this cast throws when navigation
            // is tapped.
            setNavigationOnClickListener { (this@BonusViewImpl.context as BaseActivity).finish() }
        }
        with(findViewById<SwipeRefreshLayout>(ViewIds.bonusesRefresh)) {
            setColorSchemeColors(this@BonusViewImpl.context.colorPrimary)
            // firstPage = false keeps the recycler visible in updateItems, and showLoader = false
            // is handed on to the first-items callback.
            setOnRefreshListener { updateItems(firstPage = false, showLoader = false) }
        }

        layoutManager = FSStaggeredGridLayoutManager(context, 1)
        findViewById<RecyclerView>(ViewIds.bonusesRecycler).apply {
            layoutManager = this@BonusViewImpl.layoutManager
            adapter = bonusesAdapter
        }

        bonusesAdapter.setOnLoadMoreListener { notifyMoreItemsRequested(it) }
    }

    override fun isListEmpty(): Boolean {
        return bonusesAdapter.getItems().isEmpty()
    }

    /**
     * A null report requests nothing; otherwise the offset is read from the adapter when load-more
     * fires and sent with the report's id.
     */
    private fun notifyMoreItemsRequested(report: BonusReport?) {
        report?.let {
            val offset = bonusesAdapter.getOffset()

            requestMoreItemsCallback?.invoke(offset, it.id)
        }
    }

    override fun updateItems(firstPage: Boolean, showLoader: Boolean) {
        RefreshTracker.onRefresh()

        val offset = bonusesAdapter.getOffset()
        // Load-more is turned off on the adapter before the first-items request goes out.
        bonusesAdapter.setMoreItemsEnabled(false)
        // A first-page load hides the list until showBonuses chooses list or empty image from the
        // result; a refresh keeps the current list on screen.
        findViewById<RecyclerView>(ViewIds.bonusesRecycler).setVisible(!firstPage)
        requestFirstItemsCallback?.invoke(offset, firstPage, showLoader)
    }

    override fun showBonuses(res: ListResponse<BonusReport>?) {
        with(res?.items) {
            // isNullOrEmpty treats a null response, null items and an empty list alike; any of
            // them shows the empty image and hides the list.
            findViewById<ImageView>(ViewIds.bonusesEmpty).setVisible(isNullOrEmpty())
            findViewById<RecyclerView>(ViewIds.bonusesRecycler).setVisible(!isNullOrEmpty())
        }
        finishLoading(res)
    }

    override fun appendBonuses(res: ListResponse<BonusReport>?) {
        // Adds to the adapter without touching the spinner, the empty image or list visibility.
        bonusesAdapter.addItems(res?.items)
    }

    private fun finishLoading(res: ListResponse<BonusReport>?) {
        findViewById<SwipeRefreshLayout>(ViewIds.bonusesRefresh).isRefreshing = false
        bonusesAdapter.setItems(res?.items)
    }

    override fun setRequestFirstItemsListener(requestFirstItems: (Int, Boolean, Boolean) -> Unit) {
        requestFirstItemsCallback = requestFirstItems
    }

    override fun setRequestMoreItemsListener(requestMoreItems: (Int, String) -> Unit) {
        requestMoreItemsCallback = requestMoreItems
    }

    override fun finishRefresh() {
        // This only ever hides the empty image, so with no items it stays as showBonuses left it.
        if (bonusesAdapter.hasItems()) findViewById<ImageView>(ViewIds.bonusesEmpty).hide()
        findViewById<SwipeRefreshLayout>(ViewIds.bonusesRefresh).isRefreshing = false
    }

    override fun hideProgress() {
        findViewById<View>(ViewIds.bonusesProgressView).hide()
    }

    override fun showProgress() {
        findViewById<View>(ViewIds.bonusesProgressView).show()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // The ?. skips this if the configuration changes before onFinishInflate has created the
        // manager.
        layoutManager?.updateSpanCount()
    }
}
