/*
 * Keeps an aspect-ratio image view's picture scaled to cover its padded area, anchored at the
 * top-left, when top fill is on. The matrix is rebuilt on each frame change and again after
 * layout, and `setTopFill` forces a relayout so the new mode applies. For example, a 100x200
 * drawable in a 300x300 area gets scale 3 and becomes 300x600, so only its top half shows.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet

class TopFillImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AspectRatioImageView(context, attrs, defStyleAttr) {

    private var topFill = false

    fun setTopFill(enable: Boolean) {
        if (topFill != enable) {
            topFill = enable
            // A relayout and redraw run only when the flag actually changes, so repeated calls
            // with the same value cost nothing.
            requestLayout()
            invalidate()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // `setFrame` runs before the view's width and height take their new values, so the matrix
        // is rebuilt here with the final size.
        updateAspectRatio()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        updateAspectRatio()
        return super.setFrame(l, t, r, b)
    }

    private fun updateAspectRatio() {
        if (!topFill) return
        drawable?.let {
            val drawableWidth = it.intrinsicWidth
            val drawableHeight = it.intrinsicHeight
            imageMatrix.run {
                val availableWidth = width - paddingLeft - paddingRight
                val availableHeight = height - paddingTop - paddingBottom
                // Compares aspect ratios without dividing, then picks the larger of the two
                // scales, so the image covers the area and overflows on one side only.
                val scale: Float = if (drawableWidth * availableHeight > drawableHeight * availableWidth) {
                    availableHeight.toFloat() / drawableHeight.toFloat()
                } else {
                    availableWidth.toFloat() / drawableWidth.toFloat()
                }
                // `setScale` also clears any translation, which is why the image stays pinned to
                // the top-left.
                setScale(scale, scale)
                imageMatrix = this
            }
        }
    }
}
