/*
 * Staggered grid whose span count comes from `ContextUtils` for the stored context, both at
 * construction and on each `updateSpanCount` call.
 */
package com.norneno.presentation.base.view.layoutManager

import android.content.Context
import android.support.v7.widget.StaggeredGridLayoutManager
import com.norneno.utils.ContextUtils

class FSStaggeredGridLayoutManager(private val context: Context, orientation: Int) :
        StaggeredGridLayoutManager(ContextUtils.getSpanCount(context), orientation){

    fun updateSpanCount() {
        // Assigning `spanCount` makes the manager lay its items out again.
        spanCount = ContextUtils.getSpanCount(context)
    }

}
