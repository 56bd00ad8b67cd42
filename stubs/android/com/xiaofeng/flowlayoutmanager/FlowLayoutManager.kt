// Stand-in for xiaofeng FlowLayoutManager, which is not served from Maven Central: a small working
// layout manager with only what the app uses. It lays the items out left to right in rows and
// starts a new row when an item does not fit the width.
// It does not scroll; the app sets isAutoMeasureEnabled (a RecyclerView.LayoutManager member), so
// the RecyclerView takes the height of the rows.
package com.xiaofeng.flowlayoutmanager

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

class FlowLayoutManager : RecyclerView.LayoutManager() {

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val left = paddingLeft
        val right = width - paddingRight
        var x = left
        var y = paddingTop
        var rowHeight = 0
        for (position in 0 until state.itemCount) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val params = view.layoutParams as RecyclerView.LayoutParams
            val itemWidth = getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin
            val itemHeight = getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin
            // The first item of a row stays in it even when it is wider than the row.
            if (x > left && x + itemWidth > right) {
                x = left
                y += rowHeight
                rowHeight = 0
            }
            layoutDecoratedWithMargins(view, x, y, x + itemWidth, y + itemHeight)
            x += itemWidth
            rowHeight = maxOf(rowHeight, itemHeight)
        }
    }
}
