/*
 * Loads the sales through SalesCommand into SalesAdapter and switches between the list and an
 * error view by the outcome. The first load starts in onViewCreated with the spinner on, and each
 * pull reloads. Success hides the error view, shows the list and replaces its items. Failure hides
 * the list and shows the error view, and the adapter keeps its old items. View references are
 * dropped in onDestroyView, while the adapter lives as long as the fragment.
 */
package com.norneno.presentation.feature.sale.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.ws.response.SalesResponse
import com.norneno.domain.async.callback.AsyncCommandTask
import com.norneno.domain.command.SalesCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.extensions.hide
import com.norneno.extensions.show
import com.norneno.presentation.base.fragment.BaseFragment
import com.norneno.presentation.feature.sale.adapter.SalesAdapter

/**
 * The current sales as expandable cards. Pull to refresh reloads them; a failed load shows the
 * error view, which a later pull clears.
 */
class SaleFragment : BaseFragment() {

    private val adapter = SalesAdapter()
    private var refreshView: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var errorView: View? = null

    override fun inject(appComponent: AppComponent) {}

    override fun getTitleResId(context: Context): Int = R.string.title_sales

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_sales, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshView = view.findViewById(R.id.sales_refresh)
        recyclerView = view.findViewById(R.id.sales_list)
        errorView = view.findViewById(R.id.sales_error)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        // The spinner already shows the pull, so no toast on its error.
        refreshView?.setOnRefreshListener { loadSales(false) }
        refreshView?.isRefreshing = true
        // True for the first load and false for pulls; the flag is passed to execute unchanged.
        loadSales(true)
    }

    private fun loadSales(shown: Boolean) {
        val task = AsyncCommandTask<SalesResponse>(requireActivity())
        task.onSuccess {
            refreshView?.isRefreshing = false
            errorView?.hide()
            recyclerView?.show()
            // A null sales list empties the adapter.
            adapter.setItems(it.sales)
        }
        task.onError {
            refreshView?.isRefreshing = false
            // The previous items stay in the adapter and show again after the next successful
            // load.
            recyclerView?.hide()
            errorView?.show()
        }
        commandExecutor().execute(SalesCommand(context), task, shown)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A load that finishes after the view is gone then touches no view.
        refreshView = null
        recyclerView = null
        errorView = null
    }
}
