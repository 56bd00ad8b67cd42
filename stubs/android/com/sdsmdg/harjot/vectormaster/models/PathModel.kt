// Stand-in for vectormaster's PathModel (harjot-oberai/VectorMaster), which is not served from Maven
// Central: one <path> of a VectorMasterDrawable, with the colour setters the app calls. A colour of
// 0 (transparent, or not given in the XML) draws nothing; a stroke needs a width above 0.
package com.sdsmdg.harjot.vectormaster.models

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.support.v4.graphics.PathParser

class PathModel internal constructor(
    val name: String?,
    pathData: String,
    private var fillColor: Int,
    private var strokeColor: Int,
    private val strokeWidth: Float
) {

    private val path = PathParser.createPathFromPathData(pathData)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setFillColor(color: Int) {
        fillColor = color
    }

    fun setStrokeColor(color: Int) {
        strokeColor = color
    }

    internal fun draw(canvas: Canvas, alpha: Int, colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        if (Color.alpha(fillColor) != 0) {
            paint.style = Paint.Style.FILL
            paint.color = fillColor
            paint.alpha = Color.alpha(fillColor) * alpha / 255
            canvas.drawPath(path, paint)
        }
        if (Color.alpha(strokeColor) != 0 && strokeWidth > 0f) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            paint.color = strokeColor
            paint.alpha = Color.alpha(strokeColor) * alpha / 255
            canvas.drawPath(path, paint)
        }
    }
}
