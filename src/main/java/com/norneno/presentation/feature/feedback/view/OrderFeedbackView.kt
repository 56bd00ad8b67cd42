/*
 * Panel that inflates its own layout and lists order feedback entries in a vertical RecyclerView,
 * with its own progress indicator and empty-state text. showOrderFeedbacks makes the list visible.
 * It then fills the adapter with the response's orders, or clears the adapter and shows the empty
 * text when there are none. Picks made in the list reach the caller through the listener passed to
 * setOrderFeedbackListener.
 */
package com.norneno.presentation.feature.feedback.view

import android.animation.LayoutTransition
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.NorneNo.TolyattiShinsei.R
import com.NorneNo.TolyattiShinsei.R.id as ViewIds
import com.norneno.utils.CollectionUtils
import com.norneno.extensions.hide
import com.norneno.extensions.show
import com.norneno.data.dto.feedback.OrderFeedback
import com.norneno.data.ws.response.OrderFeedbackResponse
import com.norneno.presentation.base.view.BaseTextView
import com.norneno.presentation.base.view.ViewCallbacks
import com.norneno.presentation.feature.feedback.adapter.OrderFeedbackAdapter

class OrderFeedbackView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
): FrameLayout(context, attrs, defStyle), ViewCallbacks {
    /**
     * Created with the view, so listeners and data can be handed over right after construction.
     */
    private val adapter = OrderFeedbackAdapter()

    init {
        View.inflate(context, R.layout.custom_order_feedback, this)
        // Animates the list, the progress indicator and the empty text as they are shown and
        // hidden.
        layoutTransition = LayoutTransition()
        adapter.setRefreshing(false)
        // The recycler is looked up on each use rather than kept in a field.
        findViewById<RecyclerView>(ViewIds.orderFeedbackRecycler).adapter = adapter
        findViewById<RecyclerView>(ViewIds.orderFeedbackRecycler).layoutManager = LinearLayoutManager(context)
    }

    override fun showProgress() {
        findViewById<View>(ViewIds.orderFeedbackProgress).show()
    }

    override fun hideProgress() {
        findViewById<View>(ViewIds.orderFeedbackProgress).hide()
    }

    fun setOrderFeedbackListener(listener: (OrderFeedback?) -> Unit) {
        adapter.setOrderFeedbackListener(listener)
    }

    fun showOrderFeedbacks(response: OrderFeedbackResponse?) {
        // The list is made visible even for an empty result, and the empty text then appears
        // beside it.
        findViewById<RecyclerView>(ViewIds.orderFeedbackRecycler).show()
        updateList(response)
    }

    private fun updateList(response: OrderFeedbackResponse?) {
        val list = response?.orders
        // A null response yields a null list, which reaches the same check as an empty one.
        if (CollectionUtils.isEmpty(list)){
            findViewById<BaseTextView>(ViewIds.orderFeedbackEmpty).show()
            // Clearing drops entries from an earlier response so they do not remain under the
            // empty text.
            adapter.clear()
        } else {
            findViewById<BaseTextView>(ViewIds.orderFeedbackEmpty).hide()
            adapter.update(list)
        }
    }
}
