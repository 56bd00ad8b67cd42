package com.norneno.presentation.feature.bonus.adapter

import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.bonuses.BonusReport
import com.norneno.presentation.base.view.LoadingItemView
import com.norneno.presentation.feature.bonus.view.BonusItemView

/**
 * The bonus history. While more items may follow (the last page was not empty) a loading row ends
 * the list; binding it asks the load-more listener for the page after the last report.
 */
class BonusesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<BonusReport>()
    private var moreItemsEnabled = false
    private var loadMoreListener: ((BonusReport?) -> Unit)? = null
    // One request per page: set when the loading row asks, cleared when a page arrives.
    private var moreRequested = false

    fun getItems(): List<BonusReport> = items

    /** How many reports are loaded: where the next page starts. */
    fun getOffset(): Int = items.size

    fun setOnLoadMoreListener(listener: (BonusReport?) -> Unit) {
        loadMoreListener = listener
    }

    fun setMoreItemsEnabled(enabled: Boolean) {
        moreItemsEnabled = enabled
        notifyDataSetChanged()
    }

    fun setItems(newItems: List<BonusReport>?) {
        items.clear()
        addItems(newItems)
    }

    fun addItems(newItems: List<BonusReport>?) {
        items += newItems.orEmpty()
        moreRequested = false
        moreItemsEnabled = !newItems.isNullOrEmpty()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size + if (moreItemsEnabled) 1 else 0

    override fun getItemViewType(position: Int): Int = if (position < items.size) ITEM_TYPE else LOADING_TYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = if (viewType == ITEM_TYPE) {
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_bonus, parent, false)
        } else {
            LoadingItemView(parent.context).apply {
                gravity = Gravity.CENTER
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                addView(ProgressBar(parent.context))
            }
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == ITEM_TYPE) {
            (holder.itemView as BonusItemView).bind(items[position])
        } else if (!moreRequested) {
            moreRequested = true
            loadMoreListener?.invoke(items.lastOrNull())
        }
    }

    private companion object {
        const val ITEM_TYPE = 0
        const val LOADING_TYPE = 1
    }
}
