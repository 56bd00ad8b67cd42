/*
 * Gives each RecyclerView item fixed pixel offsets on every side, so neighbours are separated by
 * the sum of their facing offsets.
 */
package com.norneno.presentation.base.view

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Adds the same spacing, in pixels, around every item.
 */
class ItemSpacingDecoration(
    private val top: Int,
    private val right: Int,
    private val bottom: Int,
    private val left: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Rect.set takes left, top, right, bottom, unlike the constructor's top, right, bottom,
        // left order.
        outRect.set(left, top, right, bottom)
    }
}
