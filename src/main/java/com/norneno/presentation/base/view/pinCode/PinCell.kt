/*
 * Draws one PIN cell onto a canvas: a rounded box with a shadow, an accent fill, a coloured strip
 * along the bottom edge, a centred digit and an outline. setup must run first. It loads sizes,
 * colours and font from the context's theme and switches the host view to a software layer using
 * the shadow paint. setSize then fixes the outer and inner bounds, scales the text and rebuilds
 * both paths, and draw relies on all of these. setSelected swaps the fill, stroke and shadow
 * colours between the accent and text colours. hitRect is not set here; the owner fills it in its
 * own coordinates.
 */
package com.norneno.presentation.base.view.pinCode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.graphics.ColorUtils
import android.view.View
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ContextUtils
import com.norneno.presentation.utils.RoundedPathFactory
import kotlin.math.absoluteValue

internal class PinCell {

    private var padding: Float = 0f
    private var cornerRadius: Float = 0f
    private var textSize: Float = 0f
    private var textBaseline: Float = 0f
    private var currentRadius: Float = 0f
    /**
     * Margin between bounds and innerBounds; setSelected also uses it as the shadow blur radius.
     */
    private var inset: Float = 0f
    private var selected = false

    private val bounds: RectF = RectF()
    private val innerBounds: RectF = RectF()
    /**
     * Written by the owning view in its coordinates for hit testing; the cell never reads it.
     */
    val hitRect: RectF = RectF()

    private val outlinePath: Path = Path()
    private val bottomPath: Path = Path()

    private val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val strokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val accentPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var selectedColor = Color.BLACK
    private var textColor = Color.BLACK

    private var primaryColor = Color.BLACK

    /**
     * "-" marks an empty slot and is not drawn.
     */
    var text: String = ""

    val width: Float get() = bounds.width()
    val height: Float get() = bounds.height()

    private val innerWidth: Float get() = innerBounds.width()
    private val innerHeight: Float get() = innerBounds.height()

    fun setup(context: Context, view: View) {
        padding = ContextUtils.dpToPx(context, 4f)
        cornerRadius = ContextUtils.getDimension(context, R.dimen.pin_cell_radius)
        inset = ContextUtils.dpToPx(context, 4f)

        selectedColor = ContextUtils.getAccentColor(context)
        textColor = ContextUtils.getColorFromAttr(context, R.attr.colorMainTextLight)

        primaryColor = ContextUtils.getColorFromAttr(context, R.attr.colorPrimary)

        textPaint.apply {
            color = ContextUtils.getColorFromAttr(context, R.attr.colorMainText)
            typeface = ResourcesCompat.getFont(context, R.font.opensans_regular)
        }
        fillPaint.color = textColor
        strokePaint.color = textColor
        accentPaint.color = primaryColor

        shadowPaint.apply {
            color = textColor
            // The first shadow uses the fixed ShadowRadius and the opaque text colour. setSelected
            // later replaces it with an inset-sized blur at half alpha.
            setShadowLayer(ShadowRadius, 0F, 0F, textColor)
        }
        strokePaint.apply { strokeWidth = ContextUtils.dpToPx(context, 0.8f) }
        currentRadius = cornerRadius

        // shadowPaint serves as the layer paint of the software layer on the host view, and every
        // cell's setup sets it again.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, shadowPaint)
    }

    fun setSize(width: Float, height: Float) {
        bounds.set(0F, 0F, width, height)
        // With inset 8 px and size 80x108, innerBounds becomes 8,8,72,100.
        innerBounds.set(inset, inset, width - inset, height - inset)
        updateTextSize()
        buildPaths()
    }

    fun setSelected(selected: Boolean) {
        this.selected = selected
        val nextColor = if (selected) selectedColor else textColor
        fillPaint.color = nextColor
        strokePaint.color = nextColor
        // An alpha of 125 out of 255 is roughly half opacity. The blur radius equals inset, so the
        // glow spans the margin around innerBounds.
        shadowPaint.setShadowLayer(inset, 0F, 0F, ColorUtils.setAlphaComponent(nextColor, 125))
    }

    // Scale the text so that the widest digit takes a third of the cell's smaller inner side.
    private fun updateTextSize() {
        var maxTextWidth = Float.MIN_VALUE

        // Measure each digit to find the max width
        for (c in 0..9) {
            val textWidth = textPaint.measureText(c.toString())
            if (maxTextWidth < textWidth) {
                maxTextWidth = textWidth
            }
        }
        val maxTextHeight = Math.min(innerWidth, innerHeight)
        // Measured width grows linearly with textSize, so scaling by this ratio hits the target.
        // If the inner side is 64, the target is 21.33; if the widest digit measures 10 at size
        // 16, the new size is 34.1. Repeated calls land on the same size.
        val ratio = maxTextHeight / 3 / maxTextWidth
        val desiredSize = ratio * textPaint.textSize
        textPaint.textSize = desiredSize
        textSize = desiredSize

        val fontMetrics = textPaint.fontMetrics
        // Baseline relative to the cell top: an inner height of 92, corner radius 8 and ascent -30
        // give (92-8+30)/2 = 57.
        textBaseline = (innerHeight - cornerRadius + fontMetrics.ascent.absoluteValue) / 2
    }

    private fun buildPaths() {
        outlinePath.reset()
        outlinePath.set(
            RoundedPathFactory.createRoundedPath(
                innerBounds,
                cornerRadius,
                cornerRadius,
                true,
                true,
                true,
                true
            )
        )

        val bottomRect = RectF()
        // A band two corner radii tall at the bottom of innerBounds, filled with the selection
        // colour in draw.
        bottomRect.set(innerBounds.left, innerBounds.bottom - 2 * cornerRadius, innerBounds.right, innerBounds.bottom)
        bottomPath.reset()
        bottomPath.set(
            RoundedPathFactory.createRoundedPath(
                bottomRect,
                cornerRadius,
                cornerRadius,
                true,
                true,
                true,
                true
            )
        )
    }

    /**
     * Order matters. The shadow goes under the accent fill, then comes the bottom band. The accent
     * rectangle then covers everything from top+radius to bottom-radius, so only a radius-tall
     * strip of the band stays visible. The text follows, and the outline is stroked last so it
     * sits on top.
     */
    fun draw(canvas: Canvas) {
        canvas.drawPath(outlinePath, shadowPaint)
        canvas.drawPath(outlinePath, accentPaint)
        canvas.drawPath(bottomPath, fillPaint)

        canvas.drawRect(innerBounds.left, innerBounds.top + cornerRadius, innerBounds.right, innerBounds.bottom - cornerRadius, accentPaint)

        if (text != "-") {
            // Centre alignment is set on textPaint, so width/2 centres the digit in the full cell.
            canvas.drawText(text, width / 2, textBaseline, textPaint)
        }
        canvas.drawPath(outlinePath, strokePaint)
    }

    companion object {
        private const val ShadowRadius = 12F
    }
}
