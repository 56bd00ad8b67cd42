/*
 * Reports whether a RecyclerView adapter holds at least one item.
 */
package com.norneno.utils

import android.support.v7.widget.RecyclerView

object AdapterUtils {

    fun hasItems(adapter: RecyclerView.Adapter<*>): Boolean = adapter.itemCount > 0
}
