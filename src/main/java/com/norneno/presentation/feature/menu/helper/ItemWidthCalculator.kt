package com.norneno.presentation.feature.menu.helper

import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ContextUtils
import com.norneno.utils.ResourceUtils
import com.norneno.domain.Globals

/**
 * Calculates the width of a column in the food items list depending on
 * the current screen size.
 */
object ItemWidthCalculator {
	fun calculateColumnWidth(): Int {
        val context = Globals.instance
        val columnCount = ContextUtils.getSpanCount(context)
        val width = ContextUtils.getScreenWidth(context)
        var horizontalOffset = 0

        // Get the horizontal offset which is used with a single column
        // in landscape orientation.
        if (ORIENTATION_LANDSCAPE == context.resources.configuration.orientation && columnCount == 1) {
            // Subtract image width.
            horizontalOffset -= context.resources.getDimensionPixelOffset(R.dimen.food_item_image_height_width_horizontal)
        }

        // Column width = (S - m1 - m2 - (n - 1) * m3) / n
        // where S - screen width
        //       m1, m2 - left and right paddings of the screen
        //       m3 - spaces between columns
        //       n - column count
        val spacesWidth = ResourceUtils.getDimenPx(R.dimen.spacing_big)
        // Integer division drops any remainder. For example, width 1080, spacing 32 and 2 columns
        // give (1080 - 64 - 32) / 2 = 492. The negative offset then narrows a single landscape
        // column by the image width.
        return (width - 2 * spacesWidth - (columnCount - 1) * spacesWidth) / columnCount + horizontalOffset
    }
}
