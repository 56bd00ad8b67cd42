/*
 * Holds the rows of the reviews screen and hands user actions back through the listeners the
 * screen sets. Pages arrive through update and append. Each replaces or extends items and uses the
 * page's length to decide whether a loading row follows. Binding that row fires the load-more
 * listener, but only once until the next setRefreshing. The form row is kept in sendView when it
 * is created. Photos and orders are stored in fields and pushed to the live form, and each bind
 * applies them again, so values given before the form exists still reach it.
 */
package com.norneno.presentation.feature.feedback.adapter

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.feedback.FeedBack
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.storage.AuthHolder
import com.norneno.data.ws.response.OrderFeedbackResponse
import com.norneno.presentation.base.view.LoadingItemView
import com.norneno.presentation.feature.feedback.view.FeedBackItemView
import com.norneno.presentation.feature.feedback.view.FeedBackMode
import com.norneno.presentation.feature.feedback.view.SendFeedbackItemView
import java.io.File

/**
 * The reviews list: the "write a review" form first, then the reviews shown in [mode], then a
 * loading row while more may follow. Binding that row asks the load-more listener for the page after
 * the last review; a page shorter than [pageSize] ends the list.
 */
class FeedBackAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Reviews in display order; adapter row n shows items[n - 1], because row 0 is the form.
     */
    val items = mutableListOf<FeedBack>()
    var mode: FeedBackMode = FeedBackMode.FEEDBACK_ALL

    /** The page size of every request. */
    val pageSize = PAGE_SIZE

    /**
     * True while a loading row follows the reviews, adding one to the item count.
     */
    private var refreshing = false
    /**
     * Set when the loading row asks for the next page, so rebinding that row while the page is on
     * its way does not ask again; setRefreshing clears it.
     */
    private var moreRequested = false
    private var loadMoreListener: ((FeedBack?) -> Unit)? = null
    private var imageSendClickListener: ((Boolean) -> Unit)? = null
    private var sendFeedBackListener: ((String, FeedBackType?, File?, String?) -> Unit)? = null
    private var signInListener: (() -> Unit)? = null
    private var photo: File? = null
    private var orders: OrderFeedbackResponse? = null
    /**
     * The live form row, kept so attachFile, showOrderFeedbacks and clear can reach it between
     * binds; null until the form is first created.
     */
    private var sendView: SendFeedbackItemView? = null
    private var recyclerView: RecyclerView? = null

    fun setOnLoadMoreListener(listener: (FeedBack?) -> Unit) {
        loadMoreListener = listener
    }

    fun setImageSendClickListener(listener: (Boolean) -> Unit) {
        imageSendClickListener = listener
    }

    fun setSendFeedBackListener(listener: (String, FeedBackType?, File?, String?) -> Unit) {
        sendFeedBackListener = listener
    }

    /** While the user is a guest, tapping "write" calls it instead of opening the form. */
    fun setSignInListener(listener: () -> Unit) {
        signInListener = listener
    }

    /** Whether the loading row follows the reviews. */
    fun setRefreshing(refreshing: Boolean) {
        this.refreshing = refreshing
        // Clearing the guard here lets a new loading row request again after each page arrives.
        moreRequested = false
        notifyDataSetChanged()
    }

    fun update(feedBacks: List<FeedBack>?) {
        items.clear()
        append(feedBacks)
    }

    fun append(feedBacks: List<FeedBack>?) {
        feedBacks?.let { items += it }
        // Only the new page's length counts, not the list's. With pageSize 10, a page of 10 keeps
        // the loading row, while a page of 7, an empty page or null removes it and ends paging.
        setRefreshing(feedBacks.orEmpty().size >= pageSize)
    }

    /** Empties the list and resets the form. */
    fun clear() {
        items.clear()
        photo = null
        sendView?.resetForm()
        setRefreshing(false)
    }

    fun attachFile(file: File?) {
        photo = file
        sendView?.setPhoto(file)
    }

    fun showOrderFeedbacks(response: OrderFeedbackResponse?) {
        orders = response
        sendView?.setOrders(response)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    /**
     * The form row, then the reviews, then the optional loading row: 10 reviews while refreshing
     * give 12 rows, with the loading row at position 11.
     */
    override fun getItemCount(): Int = 1 + items.size + if (refreshing) 1 else 0

    /**
     * With 3 reviews, position 0 is the form, positions 1 to 3 are reviews and position 4 is the
     * loading row.
     */
    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> TYPE_SEND
        in 1..items.size -> TYPE_ITEM
        else -> TYPE_LOADING
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = when (viewType) {
            TYPE_SEND -> (inflater.inflate(R.layout.list_item_send_feedback, parent, false) as SendFeedbackItemView).also { sendView ->
                this.sendView = sendView
                // The guest click is wired only when a sign-in listener is set and the user is not
                // authorized at the moment the form is created; a later change of sign-in state
                // does not rewire it.
                signInListener?.takeUnless { AuthHolder.isAuthorized() }?.let { signIn ->
                    sendView.findViewById<View>(R.id.item_write_feedback_container).setOnClickListener { signIn() }
                }
            }
            TYPE_ITEM -> inflater.inflate(R.layout.list_item_feedback, parent, false)
            else -> LoadingItemView(parent.context).apply {
                gravity = Gravity.CENTER
                layoutParams = StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                addView(ProgressBar(parent.context))
            }
        }
        // The form and the loading row take the whole width whatever the span count.
        (view.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = viewType != TYPE_ITEM
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val view = holder.itemView) {
            is SendFeedbackItemView -> {
                // Callbacks, photo and orders are applied again on every bind, so a recycled or
                // recreated form shows the current state.
                view.setCallbacks(imageSendClickListener, sendFeedBackListener, recyclerView)
                view.setPhoto(photo)
                view.setOrders(orders)
            }
            is FeedBackItemView -> view.bind(items[position - 1], mode)
            else -> if (!moreRequested) {
                moreRequested = true
                loadMoreListener?.invoke(items.lastOrNull())
            }
        }
    }

    private companion object {
        const val PAGE_SIZE = 10
        const val TYPE_SEND = 0
        const val TYPE_ITEM = 1
        const val TYPE_LOADING = 2
    }
}
