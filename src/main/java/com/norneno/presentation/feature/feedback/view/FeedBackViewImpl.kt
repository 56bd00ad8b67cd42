/*
 * Shows the feedback list in a swipe-to-refresh RecyclerView and turns user actions into page
 * requests through callbacks the presenter installs. updateItems requests the first page; it runs
 * on pull-to-refresh, on a menu mode toggle, or when a caller invokes it. When the adapter reports
 * reaching its end, the next page is requested using the last item's id as the offset.
 * showFeedBacks replaces the list and appendFeedBacks extends it. The mode lives in both this view
 * and the adapter. setAdapter must come before the image and send listener setters, which are
 * dropped while no adapter exists.
 */
package com.norneno.presentation.feature.feedback.view

import android.content.Context
import android.content.res.Configuration
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MenuItem
import android.widget.FrameLayout
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ContextUtils
import com.norneno.utils.ViewUtils
import com.norneno.analytics.tracking.AnalyticsTracker
import com.norneno.data.dto.feedback.FeedBack
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.ws.response.FeedBackResponse
import com.norneno.data.ws.response.OrderFeedbackResponse
import com.norneno.presentation.base.view.ViewCallbacks
import com.norneno.presentation.base.view.layoutManager.FSStaggeredGridLayoutManager
import com.norneno.presentation.feature.feedback.adapter.FeedBackAdapter
import com.norneno.presentation.feature.feedback.view.FeedBackMode.FEEDBACK_ALL
import com.norneno.presentation.feature.feedback.view.FeedBackMode.FEEDBACK_USER
import java.io.File

class FeedBackViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), FeedBackView {

    private var adapter: FeedBackAdapter? = null
    private var layoutManager: FSStaggeredGridLayoutManager? = null
    private var firstItemsRequester: ((mode: FeedBackMode, pageSize: Int, force: Boolean, silent: Boolean) -> Unit)? = null
    private var moreItemsRequester: ((mode: FeedBackMode, pageSize: Int, offsetId: String) -> Unit)? = null

    private val refreshLayout by ViewUtils.bindView<SwipeRefreshLayout>(this, R.id.swipe_refresh_feedback)
    private val recyclerView by ViewUtils.bindView<RecyclerView>(this, R.id.list_feedback)
    private val progressView by ViewUtils.bindView<ViewCallbacks>(this, R.id.progress_view_feedback)

    /**
     * Starts as FEEDBACK_ALL and is overwritten by the adapter's mode in setAdapter, if it has
     * one.
     */
    private var mode: FeedBackMode = FeedBackMode.FEEDBACK_ALL
    private var menuItem: MenuItem? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        refreshLayout.setColorSchemeColors(ContextUtils.getPrimaryColor(context))
        // Refresh asks for the first page without forcing and with silent false, unlike a mode
        // switch, which forces and stays silent.
        refreshLayout.setOnRefreshListener { updateItems(false, false) }
    }

    override fun setMenuItem(menuItem: MenuItem?) {
        this.menuItem = menuItem
        // The mode is switched before the icon is redrawn, so the icon follows the new mode;
        // returning true consumes the click.
        menuItem?.setOnMenuItemClickListener {
            switchMode()
            updateMenuIcon()
            true
        }
        // Sets the starting icon before any click happens.
        updateMenuIcon()
    }

    override fun isListEmpty(): Boolean {
        // With no adapter this returns false, so a missing adapter never counts as an empty list.
        return adapter?.items?.isEmpty() ?: false
    }

    override fun setAdapter(adapter: FeedBackAdapter?) {
        this.adapter = adapter
        // An adapter that already carries a mode overrides the view's current one; a null mode
        // keeps it.
        adapter?.mode?.let { mode = it }
        // A single span; onConfigurationChanged asks this manager to update its span count.
        layoutManager = FSStaggeredGridLayoutManager(context, 1)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // Reaching the loading row at the end loads the next page after the last item, using its id
        // as the offset.
        adapter?.setOnLoadMoreListener {
            requestMoreAfter(it)
        }
    }

    override fun setFirstItemsRequester(requester: (mode: FeedBackMode, pageSize: Int, force: Boolean, silent: Boolean) -> Unit) {
        this.firstItemsRequester = requester
    }

    override fun updateItems(force: Boolean, silent: Boolean) {
        AnalyticsTracker.track()
        // Without an adapter there is no page size, so nothing is requested and the adapter state
        // is left untouched.
        val pageSize = adapter?.pageSize ?: return
        adapter?.setRefreshing(false)
        // Keeps the adapter's mode in step with the mode being requested.
        adapter?.mode = mode
        firstItemsRequester?.invoke(mode, pageSize, force, silent)
    }

    override fun showFeedBacks(response: FeedBackResponse?) {
        updateFeedBacks(response)
    }

    private fun updateFeedBacks(response: FeedBackResponse?) {
        // Only a full replacement stops the pull-to-refresh spinner; appendFeedBacks leaves it
        // alone.
        refreshLayout.isRefreshing = false
        adapter?.update(response?.feedBacks)
    }

    override fun setMoreItemsRequester(requester: (mode: FeedBackMode, pageSize: Int, offsetId: String) -> Unit) {
        this.moreItemsRequester = requester
    }

    private fun requestMoreAfter(feedBack: FeedBack?) {
        // An empty list has no last item, so no further page is requested.
        if (feedBack == null) return
        val pageSize = adapter?.pageSize ?: return
        moreItemsRequester?.invoke(mode, pageSize, feedBack.id)
    }

    override fun appendFeedBacks(response: FeedBackResponse?) {
        adapter?.append(response?.feedBacks)
    }

    override fun setImageSendClickListener(imageSendFeedBackClickListener: (Boolean) -> Unit) {
        adapter?.setImageSendClickListener(imageSendFeedBackClickListener)
    }

    override fun setSendFeedBackListener(sendFeedBackListener: (text: String, feedBackType: FeedBackType?, imageFile: File?, orderId: String?) -> Unit) {
        adapter?.setSendFeedBackListener(sendFeedBackListener)
    }

    override fun clearItems() {
        adapter?.clear()
    }

    override fun attachFile(file: File?) {
        adapter?.attachFile(file)
    }

    override fun showOrderFeedbacks(response: OrderFeedbackResponse?) {
        adapter?.showOrderFeedbacks( response)
    }

    override fun showProgress() {
        progressView.showProgress()
    }

    override fun hideProgress() {
        // Also ends a pull-to-refresh spinner, so it stops whenever loading ends, not only when a
        // first page is shown.
        if (refreshLayout.isRefreshing) refreshLayout.isRefreshing = false
        progressView.hideProgress()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        layoutManager?.updateSpanCount()
    }

    private fun switchMode() {
        // FEEDBACK_USER becomes FEEDBACK_ALL and FEEDBACK_ALL becomes FEEDBACK_USER; the first
        // page of the new mode is then forced.
        mode = if (mode == FEEDBACK_USER) FEEDBACK_ALL else FEEDBACK_USER
        updateItems(true)
    }

    private fun updateMenuIcon() {
        val tintColor = ContextUtils.getColorFromAttr(context, R.attr.colorToolbarIcon)
        // Each mode shows the icon for the other mode, the one a tap switches to, tinted with the
        // toolbar icon color.
        when (mode) {
            FEEDBACK_USER -> menuItem?.setIcon(ContextUtils.getTintedDrawable(context, R.drawable.ic_feedback_all, tintColor))
            FEEDBACK_ALL -> menuItem?.setIcon(ContextUtils.getTintedDrawable(context, R.drawable.ic_feedback_my, tintColor))
        }
    }
}
