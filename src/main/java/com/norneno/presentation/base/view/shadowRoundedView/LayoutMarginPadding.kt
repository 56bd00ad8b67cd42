/*
 * Holds four base margin values, start, end, top and bottom, for a view. applyFrom copies them
 * from a view's margin layout params. equals and hashCode compare all four, so two instances with
 * the same numbers are equal.
 */
package com.norneno.presentation.base.view.shadowRoundedView

import android.view.ViewGroup

data class LayoutMarginPadding(
    var start: Int = 0,
    var end: Int = 0,
    var top: Int = 0,
    var bottom: Int = 0) {

    /**
     * Leaves all four fields unchanged when params is null or has no margins, for example a plain
     * ViewGroup.LayoutParams.
     */
    fun applyFrom(params: ViewGroup.LayoutParams?){
            if (params is ViewGroup.MarginLayoutParams){
                start = params.marginStart
                end = params.marginEnd
                top = params.topMargin
                bottom = params.bottomMargin
            }
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LayoutMarginPadding) return false

        if (start != other.start) return false
        if (end != other.end) return false
        if (top != other.top) return false
        if (bottom != other.bottom) return false

        return true
    }

    /**
     * Folds the four fields with multiplier 31 in the order equals checks them: (1,2,3,4) gives
     * ((1*31+2)*31+3)*31+4 = 31810.
     */
    override fun hashCode(): Int {
        var result = start
        result = 31 * result + end
        result = 31 * result + top
        result = 31 * result + bottom
        return result
    }
}
