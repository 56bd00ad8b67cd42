/*
 * Base ArrayAdapter for spinners where subclasses only supply getItemText. Both the closed view
 * and the dropdown rows are TextViews inflated from list_item_spinner. The closed view has its
 * padding cleared, while each dropdown row gets a selector background and padding_full on all four
 * sides. A recycled view is reused as it is, keeping the styling it got when first inflated.
 */
package com.norneno.presentation.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.presentation.utils.DrawableFactory

abstract class BaseSpinnerAdapter<T> protected constructor(context: Context, data: List<T>)
    : ArrayAdapter<T>(context, R.layout.list_item_spinner, data) {

    /**
     * Converted to pixels once, in the constructor, and reused for every dropdown row.
     */
    private val padding: Int = context.resources.getDimensionPixelOffset(R.dimen.padding_full)

    abstract fun getItemText(item: T): String

    override fun getView(position: Int, oldView: View?, parentView: ViewGroup): View {
        var itemView: View? = null
        if (oldView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_item_spinner, parentView, false)
            itemView.setPadding(0, 0, 0, 0)
        }

        val item = getItem(position)
        // A null item leaves a recycled view's previous text in place.
        item?.let {
            ((itemView ?: oldView) as TextView).text = getItemText(item)
        }

        // Exactly one of itemView and oldView is non-null here, so the !! never sees null.
        return itemView ?: oldView!!
    }

    override fun getDropDownView(position: Int, oldView: View?, parentView: ViewGroup): View {
        var itemView: View? = null
        if (oldView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_item_spinner, parentView, false)
            itemView.background = DrawableFactory.createSelectorBackground(context, 0f)
            itemView.setPadding(padding, padding, padding, padding)
        }

        val item = getItem(position)
        item?.let {
            ((itemView ?: oldView) as TextView).text = getItemText(item)
        }

        return itemView ?: oldView!!
    }

}
