/*
 * RecyclerView adapter for a plain list of strings, built on BaseRecyclerAdapter with loading
 * disabled. Each row is a text with a selector background and a divider, and the divider is hidden
 * on the last row. Clicks report the row's adapter position to an optional listener.
 */
package com.norneno.presentation.base.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ViewUtils
import com.norneno.presentation.base.adapter.recycler.BaseRecyclerAdapter
import com.norneno.presentation.utils.DrawableFactory

class StringListAdapter : BaseRecyclerAdapter<String, StringListAdapter.StringViewHolder>() {

    init {
        setLoadingEnabled(false)
    }

    /**
     * While null, clicks do nothing; the holder reads it at click time, so it can be set or
     * changed after rows are created.
     */
    private var onItemClickListener: ((Int) -> Unit)? = null

    fun setOnItemClickListener(listener: ((Int) -> Unit)?) {
        this.onItemClickListener = listener
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): StringViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.list_item_string, parent, false)
        view.background = DrawableFactory.createSelectorBackground(parent.context, 0f)
        return StringViewHolder(view)
    }

    override fun onBindItemViewHolder(viewHolder: StringViewHolder, position: Int) {
        viewHolder.bind(getItem(position))
    }

    inner class StringViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val textView: TextView = itemView.findViewById(R.id.item_string_text)
        private val divider: View = itemView.findViewById(R.id.item_string_divider)

        init {
            // The listener is attached once per holder, not on every bind. adapterPosition is read
            // at the moment of the click, so it follows moved rows, and it is
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            itemView.setOnClickListener {
                onItemClickListener?.invoke(adapterPosition)
            }
        }

        /**
         * For example, with itemCount 3, rows 0 and 1 show the divider and row 2 hides it.
         */
        fun bind(item: String) {
            textView.text = item
            // the divider is hidden under the last item
            ViewUtils.setVisible(divider, adapterPosition != itemCount - 1)
        }

    }

}
