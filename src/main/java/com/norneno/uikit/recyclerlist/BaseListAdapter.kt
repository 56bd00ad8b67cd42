package com.norneno.uikit.recyclerlist

import android.support.v7.widget.RecyclerView

/**
 * A RecyclerView adapter over a list of items. Subclasses create their holders and bind the item
 * rows in [bindItem].
 */
abstract class BaseListAdapter<T, VH : RecyclerView.ViewHolder>(items: List<T> = emptyList()) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items: MutableList<T> = items.toMutableList()

    abstract fun bindItem(holder: VH, position: Int)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as VH, position)
    }

    override fun getItemCount(): Int = items.size

    fun getItem(position: Int): T = items[position]

    fun addItem(item: T) {
        items += item
        notifyItemInserted(items.size - 1)
    }

    /**
     * Appends the items after those already held; call [clear] first to replace them.
     */
    fun setItems(newItems: List<T>) {
        items += newItems
        notifyDataSetChanged()
    }

    /**
     * Rebinds the row of an item already in the list.
     */
    fun updateItem(item: T) {
        val position = items.indexOf(item)
        if (position >= 0) notifyItemChanged(position)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }
}
