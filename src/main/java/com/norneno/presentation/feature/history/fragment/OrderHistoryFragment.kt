/*
 * Loads the signed-in client's orders in pages through OrdersPagedRequest and shows them in
 * OrderHistoryAdapter, or shows an empty or guest message instead. refresh starts from page 1, and
 * scrolling to the last row loads page + 1 while hasMore is set and no request is running.
 * isLoading is raised when a request starts and lowered by either callback, while page and hasMore
 * change only on success; together these flags gate every further load. A session error or a guest
 * state clears the list and shows the sign-in button.
 */
package com.norneno.presentation.feature.history.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.storage.AuthHolder
import com.norneno.data.ws.response.OrdersResponse
import com.norneno.domain.async.callback.AsyncCommandTask
import com.norneno.domain.command.OrdersPagedRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.exception.SessionNotFountException
import com.norneno.extensions.hasItems
import com.norneno.extensions.setVisible
import com.norneno.presentation.base.fragment.BaseFragment
import com.norneno.presentation.base.view.IProgress
import com.norneno.presentation.feature.auth.activity.LoginActivity
import com.norneno.presentation.feature.history.activity.HistoryDetailsActivity
import com.norneno.presentation.feature.history.adapter.OrderHistoryAdapter

/**
 * The order history shown by MainActivity: the client's orders, newest first, a page of
 * [PAGE_SIZE] at a time, the next page loaded when the list is scrolled to its end. A tap opens the
 * order's details; a repeated order comes back as a result and opens the basket. A guest is
 * offered the sign-in.
 */
class OrderHistoryFragment : BaseFragment() {

    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: View
    private lateinit var emptyText: TextView
    private lateinit var signInButton: View
    private lateinit var adapter: OrderHistoryAdapter

    /** The last page loaded; a page shorter than [PAGE_SIZE] means there are no more. */
    private var page = 0
    /**
     * True when the last page was full, so another page may follow.
     */
    private var hasMore = false
    /**
     * Raised for the length of a request, so further scroll events do not start a second one.
     */
    private var isLoading = false

    /**
     * Lets the command task drive the swipe indicator as its loading display.
     */
    private val progress = object : IProgress {
        override fun showLoading() {
            refreshLayout.isRefreshing = true
        }

        override fun hideLoading() {
            refreshLayout.isRefreshing = false
        }
    }

    override fun inject(appComponent: AppComponent) {}

    override fun getTitleResId(context: Context): Int = R.string.title_order_history

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_order_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout = view.findViewById(R.id.history_refresh)
        recyclerView = view.findViewById(R.id.history_recycler)
        emptyView = view.findViewById(R.id.history_empty)
        emptyText = view.findViewById(R.id.history_empty_text)
        signInButton = view.findViewById(R.id.history_sign_in)

        // The countdown callback ignores the row it reports and reloads the whole list from page
        // 1.
        adapter = OrderHistoryAdapter({ openDetails(it) }, { refresh(false) })
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // With 20 rows, the load fires once row 19 is visible; scroll events keep arriving
                // after that, so the flags are what prevent repeated requests.
                if (hasMore && !isLoading && layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 1) {
                    loadPage(page + 1, false)
                }
            }
        })
        refreshLayout.setOnRefreshListener { refresh(false) }
        // Uses the same request code as the sign-in on the reviews screen.
        signInButton.setOnClickListener { LoginActivity.navigate(baseActivity(), 4) }

        // Only the first load shows progress explicitly; a pull-to-refresh already shows the swipe
        // indicator.
        refresh(true)
    }

    /** Reloads the orders from the first page (MainActivity calls it when an order's status changes); [showProgress] shows the loading. */
    fun refresh(showProgress: Boolean) {
        // Before its view exists the screen loads in onViewCreated.
        if (view == null) return
        if (!AuthHolder.isAuthorized()) {
            showGuest()
            return
        }
        loadPage(1, showProgress)
    }

    private fun loadPage(page: Int, showProgress: Boolean) {
        isLoading = true
        val callback = AsyncCommandTask<OrdersResponse>(baseActivity())
        callback.setView(progress)
        callback.setShowError(true)
        callback.onSuccess {
            isLoading = false
            val orders = it.orders.orEmpty()
            // A first page replaces the rows, while a later page goes to setItems without a clear.
            if (page == 1) adapter.clear()
            adapter.setItems(orders)
            // The page number advances only on success, so a failed page is requested again on the
            // next scroll to the end.
            this.page = page
            // A page of exactly 20 allows another request, while 13 stops paging; a full last page
            // costs one more request, which comes back empty.
            hasMore = orders.size == PAGE_SIZE
            // Shows the empty state when a signed-in client has no orders.
            showEmpty(!adapter.hasItems(), false)
        }
        callback.onError {
            isLoading = false
            // A lost session switches the screen to the guest state, and other errors leave the
            // list as it was.
            if (it is SessionNotFountException) showGuest()
        }
        // Named arguments keep the page size and the page number apart; showProgress goes as
        // execute's last argument.
        commandExecutor().execute(OrdersPagedRequest(context, pageSize = PAGE_SIZE, page = page), callback, showProgress)
    }

    private fun showGuest() {
        adapter.clear()
        // Stops the scroll listener from loading more pages for a guest.
        hasMore = false
        showEmpty(true, true)
    }

    private fun showEmpty(empty: Boolean, isGuest: Boolean) {
        emptyView.setVisible(empty)
        recyclerView.setVisible(!empty)
        emptyText.setText(if (isGuest) R.string.history_sign_in_message else R.string.history_empty)
        signInButton.setVisible(isGuest)
    }

    private fun openDetails(order: Order) {
        // REQUEST_REPEAT brings the answer back to onActivityResult below.
        startActivityForResult(HistoryDetailsActivity.createIntent(requireContext(), order), REQUEST_REPEAT)
    }

    /** The details screen answers OK when the order was put back in the basket. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_REPEAT && resultCode == Activity.RESULT_OK) {
            // When navigator() returns null, nothing is opened.
            navigator()?.showMenuType(MenuTypeItem.BASKET)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {

        const val PAGE_SIZE = 20
        private const val REQUEST_REPEAT = 5

        fun create(): OrderHistoryFragment = OrderHistoryFragment()
    }
}
