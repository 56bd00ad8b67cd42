/*
 * Grid layout manager whose smooth scrolls snap the target item to the list's top and move at a
 * fixed speed. Vertical scrolls shift the landing point by a margin from resources, except for
 * items tagged as ALONE.
 */
package com.norneno.presentation.base.view.layoutManager

import android.content.Context
import android.graphics.PointF
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.View
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ResourceUtils
import com.norneno.presentation.base.view.adapter.diff.DiffPositionType

class FSGridLayoutManager(private val context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    companion object {
        /**
         * The time, in milliseconds, the scroller takes to travel one inch of screen.
         */
        private const val MILLISECONDS_PER_INCH = 110f
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        PositionScroller(context).also {
            it.targetPosition = position
            // A new scroller is made for each request, and the `state` argument is not used.
            startSmoothScroll(it)
        }
    }

    open inner class PositionScroller internal constructor(context: Context) : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int {
            return LinearSmoothScroller.SNAP_TO_START
        }

        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@FSGridLayoutManager.computeScrollVectorForPosition(targetPosition)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Gives milliseconds per pixel. For example, at 440 dpi this is 110 / 440 = 0.25 ms,
            // so 1000 px takes about 250 ms.
            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
        }

        override fun calculateDyToMakeVisible(view: View?, snapPreference: Int): Int {
            val layoutManager = layoutManager
            if (layoutManager == null || !layoutManager.canScrollVertically() || view == null) {
                return 0
            }
            val params = view.layoutParams as RecyclerView.LayoutParams
            // Items whose tag equals the ALONE name get no extra offset. All others get the
            // full-margin dimension.
            val margin = if (view.tag == DiffPositionType.ALONE.toString()) 0 else ResourceUtils.getDimenPx(R.dimen.full_margin)
            // Moving the view's start down by the margin scrolls it that much further. With top
            // snapping and a top margin of 0, a 16 px margin leaves the item's decorated top 16 px
            // above the top padding edge.
            return calculateDtToFit(layoutManager.getDecoratedTop(view) + margin - params.topMargin,
                    layoutManager.getDecoratedBottom(view) + params.bottomMargin,
                    layoutManager.paddingTop,
                    layoutManager.height - layoutManager.paddingBottom,
                    snapPreference)
        }

        override fun calculateDxToMakeVisible(view: View?, snapPreference: Int): Int {
            val layoutManager = layoutManager
            if (layoutManager == null || !layoutManager.canScrollHorizontally() || view == null) {
                return 0
            }

            // Horizontal fitting uses the whole width and ignores padding and margins.
            return calculateDtToFit(layoutManager.getDecoratedLeft(view),
                    layoutManager.getDecoratedRight(view),
                    0,
                    layoutManager.width,
                    snapPreference)
        }
    }
}
