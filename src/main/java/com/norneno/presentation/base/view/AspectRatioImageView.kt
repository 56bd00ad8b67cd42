/*
 * Image view that, once given a ratio, takes the width its parent offers and derives its own
 * height from that ratio. Until then it measures like any image view. setAspectRatio stores the
 * ratio and requests layout so that the next onMeasure uses it.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.support.v7.widget.AppCompatImageView

open class AspectRatioImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Height to width ratio, -1 when not set
     */
    private var aspectRatio = -1.0

    private var ratioWidth = 1
    private var ratioHeight = 1

    /**
     * Rejects zero or negative sides, so the stored ratio is always positive.
     */
    fun setAspectRatio(width: Int, height: Int) {
        if (width <= 0 || height <= 0) {
            throw IllegalArgumentException()
        }
        ratioWidth = width
        ratioHeight = height
        updateAspectRatio()
    }

    private fun updateAspectRatio() {
        aspectRatio = ratioHeight.toDouble() / ratioWidth.toDouble()
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (aspectRatio != -1.0) {
            if (aspectRatio > 0) {
                val width = MeasureSpec.getSize(widthMeasureSpec)
                // The height spec is ignored. For a 16:9 ratio (0.5625), a width of 1080 px gives
                // 1080 × 0.5625 = 607.5, truncated to 607.
                setMeasuredDimension(width, (width * aspectRatio).toInt())
            } else {
                throw IllegalArgumentException()
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
