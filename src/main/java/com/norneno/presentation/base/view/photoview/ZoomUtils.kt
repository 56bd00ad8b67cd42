package com.norneno.presentation.base.view.photoview

import android.widget.ImageView
import android.widget.ImageView.ScaleType

internal object ZoomUtils {
    /**
     * Validate that the required zoom levels are of correct value:
     * minimum has to be lower than medium, which has to be lower than maximum.
     */
    fun validateZoomLevels(minimumZoom: Float, mediumZoom: Float, maximumZoom: Float) {
        // Zoom levels must rise strictly: minimum < medium < maximum. Equal values are rejected
        // too.
        if (minimumZoom >= mediumZoom) {
            throw IllegalArgumentException(
                "Minimum zoom has to be less than Medium zoom. "
                        + "Call setMinimumZoom() with a more appropriate value"
            )
        }
        if (mediumZoom >= maximumZoom) {
            throw IllegalArgumentException(
                "Medium zoom has to be less than Maximum zoom. "
                        + "Call setMaximumZoom() with a more appropriate value"
            )
        }
    }

    /**
     * Return true when the given ImageView has a Drawable set on it.
     *
     * @param imageView to check for Drawable
     * @return whether the ImageView has a Drawable
     */
    fun hasDrawable(imageView: ImageView): Boolean {
        return imageView.drawable != null
    }

    /**
     * Check if `scaleType` is supported by PhotoView.
     *
     * @param scaleType to check for support
     * @return whether `scaleType` is supported.
     */
    fun isSupportedScaleType(scaleType: ScaleType?): Boolean {
        if (scaleType == null) {
            return false
        }
        when (scaleType) {
            // MATRIX throws instead of returning false. Only null yields false.
            ScaleType.MATRIX -> throw IllegalStateException("Matrix scale type is not supported")
            else -> {}
        }
        return true
    }

    fun getSecondByte(value: Int): Int {
        // Keeps bits 8–15 and shifts them down. Example: 0x1234 gives 0x12.
        return (value and 65280) shr 8
    }
}
