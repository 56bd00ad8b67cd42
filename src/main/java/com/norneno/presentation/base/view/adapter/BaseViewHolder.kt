package com.norneno.presentation.base.view.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A holder whose row can be expanded and collapsed by tapping its expand view.
 */
abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private var expanded = false

    fun setExpandView(view: View) {
        view.setOnClickListener {
            expanded = !expanded
            onExpandStateChanged()
        }
    }

    fun isExpanded(): Boolean = expanded

    open fun onExpandStateChanged() {}
}
