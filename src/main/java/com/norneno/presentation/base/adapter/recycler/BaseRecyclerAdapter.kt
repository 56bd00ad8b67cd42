/*
 * Keeps the items privately and maps positions by view type: positions below items.size are items,
 * and one extra final position is the loading row while loading is on. Item holders come from the
 * subclass; the loading holder is built here. setItems and setLoadingEnabled both redraw the whole
 * list.
 */
package com.norneno.presentation.base.adapter.recycler

import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ProgressBar
import com.norneno.presentation.base.view.LoadingItemView

/**
 * A RecyclerView adapter over a list of items that shows a loading row after them while loading
 * is enabled (the default). Subclasses create and bind the item rows.
 */
abstract class BaseRecyclerAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<T>()
    private var loadingEnabled = true

    abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun onBindItemViewHolder(holder: VH, position: Int)

    fun setItems(newItems: List<T>) {
        items.clear()
        // The items are copied, so later changes to newItems do not show until setItems is called
        // again.
        items += newItems
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T = items[position]

    fun setLoadingEnabled(enabled: Boolean) {
        loadingEnabled = enabled
        notifyDataSetChanged()
    }

    /**
     * Example: three items with loading on give a count of 4, and position 3 maps to LOADING_TYPE.
     */
    override fun getItemCount(): Int = items.size + if (loadingEnabled) 1 else 0

    override fun getItemViewType(position: Int): Int = if (position < items.size) ITEM_TYPE else LOADING_TYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every view type other than ITEM_TYPE gets the loading row, a centred ProgressBar at full
        // width.
        if (viewType == ITEM_TYPE) return onCreateItemViewHolder(parent, viewType)
        val loadingView = LoadingItemView(parent.context).apply {
            gravity = Gravity.CENTER
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(ProgressBar(parent.context))
        }
        // Anonymous holder, since the loading row is never bound.
        return object : RecyclerView.ViewHolder(loadingView) {}
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast is unchecked; only item positions reach the subclass, and the loading row is
        // skipped.
        if (getItemViewType(position) == ITEM_TYPE) onBindItemViewHolder(holder as VH, position)
    }

    companion object {
        private const val ITEM_TYPE = 0
        private const val LOADING_TYPE = 1
    }
}
