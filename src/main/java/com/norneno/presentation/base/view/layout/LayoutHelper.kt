package com.norneno.presentation.base.view.layout

import android.content.res.Configuration
import android.view.ViewGroup

/**
 * Lays out a screen's form container for the current orientation.
 */
object LayoutHelper {

    /**
     * In landscape the form keeps to the middle half of the screen; in portrait it spans the width.
     */
    fun applyLayout(container: ViewGroup) {
        val resources = container.resources
        val side = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resources.displayMetrics.widthPixels / 4
        } else 0
        container.setPaddingRelative(side, container.paddingTop, side, container.paddingBottom)
    }
}
