package com.norneno.utils

import android.view.View
import android.view.ViewGroup

object ViewHierarchy {

    /**
     * The view and all its descendants, walked with a stack: each group's children come last
     * first, so the reversed list has sibling views in layout order.
     */
    fun allViews(view: View): List<View> {
        val result = ArrayList<View>()
        val stack = ArrayList<View>()
        stack.add(view)
        while (stack.isNotEmpty()) {
            val next = stack.removeAt(stack.size - 1)
            result.add(next)
            if (next is ViewGroup) {
                for (i in 0 until next.childCount) stack.add(next.getChildAt(i))
            }
        }
        return result
    }
}
