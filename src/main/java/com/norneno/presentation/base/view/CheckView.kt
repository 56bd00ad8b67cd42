/*
 * Draws a rounded square sized to the smaller padded side: stroked when unselected, filled when
 * selected, with a tick over the filled box. Colours are read on every draw, from ThemeColors for
 * the box and the colorButtonText attribute for the tick, so a theme change shows on the next
 * redraw.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.NorneNo.TolyattiShinsei.R
import com.norneno.presentation.utils.ThemeColors
import com.norneno.utils.ContextUtils

/**
 * A check box drawn in the main colour; its state is [isSelected].
 */
class CheckView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val box = RectF()
    private val mark = Path()

    override fun onDraw(canvas: Canvas) {
        // Example: 48 by 40 px of content gives a 40 px square and a 4 px stroke. The box is inset
        // by half the stroke so the line stays inside the square.
        val size = Math.min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
        val stroke = size / 10
        box.set(paddingLeft + stroke / 2, paddingTop + stroke / 2, paddingLeft + size - stroke / 2, paddingTop + size - stroke / 2)
        boxPaint.color = ThemeColors.getMainColor(context)
        boxPaint.strokeWidth = stroke
        boxPaint.style = if (isSelected) Paint.Style.FILL_AND_STROKE else Paint.Style.STROKE
        // The corner radius equals the stroke width.
        canvas.drawRoundRect(box, stroke, stroke, boxPaint)
        if (isSelected) {
            markPaint.color = ContextUtils.getColorFromAttr(context, R.attr.colorButtonText)
            markPaint.strokeWidth = stroke * 1.5f
            mark.reset()
            // The tick's points are fractions of the box, so the tick scales with the view.
            mark.moveTo(box.left + box.width() * 0.22f, box.top + box.height() * 0.52f)
            mark.lineTo(box.left + box.width() * 0.42f, box.top + box.height() * 0.72f)
            mark.lineTo(box.left + box.width() * 0.78f, box.top + box.height() * 0.3f)
            canvas.drawPath(mark, markPaint)
        }
    }
}
