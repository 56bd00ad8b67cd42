/*
 * Builds the app's background drawables in code from theme attributes and dimension resources:
 * rounded cards, a circular shadow, and state lists that swap colors when a view is pressed or
 * selected. Most builders read colors through ContextUtils.getColorFromAttr, so the results follow
 * the theme of the Context passed in. The state-list builders add the specific state first and an
 * empty state set last. StateListDrawable uses the first entry that matches, and an empty set
 * matches everything. ShadowOvalShape paints a fading ring around a filled circle, and
 * createShadowDrawable pads by the ring width so content sits inside it.
 */
package com.norneno.presentation.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.OvalShape
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ResourceUtils
import com.norneno.extensions.dp2px
import com.norneno.utils.ContextUtils
import com.norneno.extensions.getDimension

object DrawableFactory {

    /**
     * Read once on first access, then reused as both the ring width of every shadow shape and its
     * drawable padding.
     */
    private val shadowPadding: Int by lazy { ResourceUtils.getDimenPx(R.dimen.shadow_content_padding) }

    fun createCardBackground(context: Context): GradientDrawable {
        val shape = GradientDrawable()
        shape.setColor(ContextUtils.getColorFromAttr(context, R.attr.colorBackground))
        shape.shape = GradientDrawable.RECTANGLE
        shape.cornerRadius = context.getDimension(R.dimen.main_radius)
        return shape
    }

    fun createShadowDrawable(context: Context): Drawable {
        val shadowColor = ContextUtils.getColorFromAttr(context, R.attr.colorShadow)
        val backgroundColor = ContextUtils.getColorFromAttr(context, R.attr.colorBackground)
        val shapeDrawable = ShapeDrawable()
        shapeDrawable.shape = ShadowOvalShape(backgroundColor, shadowColor, shadowPadding)
        // The padding equals the ring width that drawOval subtracts, so child content lines up
        // with the inner filled circle.
        shapeDrawable.setPadding(shadowPadding, shadowPadding, shadowPadding, shadowPadding)
        return shapeDrawable
    }

    fun createSelectorBackground(context: Context, radius: Float): Drawable {
        return createStateDrawable(
            ContextUtils.getColorFromAttr(context, R.attr.colorBackground),
            ContextUtils.getColorFromAttr(context, R.attr.colorBackgroundSelected),
            radius
        )
    }

    fun createSelectorBackgroundWithColor(context: Context, backgroundColor: Int): Drawable {
        return createStateDrawable(
            backgroundColor,
            ContextUtils.getColorFromAttr(context, R.attr.colorBackgroundSelected),
            context.getDimension(R.dimen.main_radius)
        )
    }

    private fun createStateDrawable(backgroundColor: Int, selectedColor: Int, radius: Float): Drawable {
        val res = StateListDrawable()
        // Only an exit fade is set, so the pressed color appears at once and fades out over 400 ms
        // after release.
        res.setExitFadeDuration(400)
        res.addState(
            intArrayOf(android.R.attr.state_pressed),
            GradientDrawable().apply {
                setColor(selectedColor)
                cornerRadius = radius
            })
        // The empty state set matches every state, so this entry must stay after the pressed one
        // or the pressed color would never be chosen.
        res.addState(
            intArrayOf(),
            createRoundedDrawable(backgroundColor, radius)
        )
        return res
    }

    fun createRoundedDrawable(color: Int, corner: Float): Drawable {
        return GradientDrawable().apply {
            setColor(color)
            cornerRadius = corner
        }
    }

    fun createStrokedSelector(
        context: Context,
        corner: Float,
        defaultColor: Int,
        selectedColor: Int,
        strokeWidth: Int?,
        strokeColor: Int
    ): Drawable? = StateListDrawable().apply {
        addState(
            intArrayOf(android.R.attr.state_selected),
            GradientDrawable().apply {
                cornerRadius = corner
                setColor(selectedColor)
                // A null strokeWidth leaves both layers without a border. Only state_selected
                // switches to selectedColor, so the look follows isSelected rather than touch.
                if (strokeWidth != null) {
                    setStroke(strokeWidth, strokeColor)
                }
            }
        )
        addState(
            intArrayOf(),
            GradientDrawable().apply {
                cornerRadius = corner
                setColor(defaultColor)
                if (strokeWidth != null) {
                    setStroke(strokeWidth, strokeColor)
                }
            }
        )
    }

    /**
     * Each default is computed at every call from context or ResourceUtils, so callers pass only
     * what differs. Both layers share the same stroke, so a press changes only the fill.
     */
    fun createPressedSelector(
        context: Context,
        strokeColor: Int = ContextUtils.getColorFromAttr(context, R.attr.colorEmptyIconMain),
        strokeWidth: Int = context.dp2px(1),
        radius: Float = ResourceUtils.getDimenPx(R.dimen.main_radius).toFloat(),
        backgroundColor: Int = ContextUtils.getColorFromAttr(context, R.attr.colorBackground),
        selectedColor: Int = ContextUtils.getColorFromAttr(context, R.attr.colorBackgroundSelected)
    ): Drawable {
        return StateListDrawable().apply {
            setExitFadeDuration(400)
            addState(
                intArrayOf(android.R.attr.state_pressed),
                GradientDrawable().apply {
                    cornerRadius = radius
                    setColor(selectedColor)
                    setStroke(strokeWidth, strokeColor)
                }
            )

            addState(
                intArrayOf(),
                GradientDrawable().apply {
                    cornerRadius = radius
                    setColor(backgroundColor)
                    setStroke(strokeWidth, strokeColor)
                }
            )
        }
    }

    /**
     * The selected state is a filled shape with no border, and the default state is only an
     * outline in the same color with no fill set. Both directions fade over 400 ms.
     */
    fun createSelectorWithStroke(context: Context, color: Int, strokeWidth: Int = context.dp2px(1)): Drawable {
        return StateListDrawable().apply {
            setExitFadeDuration(400)
            setEnterFadeDuration(400)
            addState(
                intArrayOf(android.R.attr.state_selected),
                GradientDrawable().apply {
                    cornerRadius = ResourceUtils.getDimenPx(R.dimen.main_radius).toFloat()
                    setColor(color)
                }
            )

            addState(
                intArrayOf(),
                GradientDrawable().apply {
                    cornerRadius = ResourceUtils.getDimenPx(R.dimen.main_radius).toFloat()
                    setStroke(strokeWidth, color)
                }
            )
        }
    }

    /**
     * A circle that first paints a radial gradient, running from shadowColor at the center to
     * transparent at the edge. It then covers the middle with a solid circle shadowRadius pixels
     * smaller, which leaves a fading ring visible. The radius and the horizontal center come from
     * the rect width.
     */
    class ShadowOvalShape(
        private val backgroundColor: Int,
        private val shadowColor: Int,
        private val shadowRadius: Int
    ) : OvalShape() {

        private val backgroundPaint: Paint = Paint().apply {
            color = backgroundColor
        }

        private val shadowPaint = Paint()
        private var gradient: RadialGradient? = null

        init {
            // Until onResize runs, the shape's rect has zero width, so this call returns without
            // building a gradient.
            updateGradient(rect().width().toInt())
        }

        override fun onResize(width: Float, height: Float) {
            // super.onResize runs first so rect() already holds the new size when the shader is
            // rebuilt.
            super.onResize(width, height)
            updateGradient(width.toInt())
        }

        private fun drawShadow(canvas: Canvas) {
            canvas.drawCircle(rect().width() / 2, rect().height() / 2, rect().width() / 2, shadowPaint)
        }

        private fun drawOval(canvas: Canvas) {
            canvas.drawCircle(
                rect().width() / 2,
                rect().height() / 2,
                rect().width() / 2 - shadowRadius,
                backgroundPaint
            )
        }

        override fun draw(canvas: Canvas, paint: Paint) {
            // The paint supplied by ShapeDrawable is not used. The shadow is drawn first, so the
            // background circle covers its center.
            drawShadow(canvas)
            drawOval(canvas)
        }

        private fun updateGradient(width: Int) {
            val r = width / 2f
            // RadialGradient rejects a radius of zero or less, so below 1 px any earlier shader is
            // kept as it is.
            if (r < 1) {
                return
            }
            // For width 100 the gradient is centered at (50, 50) and reaches transparent at radius
            // 50, the outer edge of the drawn shadow circle.
            gradient = RadialGradient(
                r, r,
                r,
                intArrayOf(shadowColor, Color.TRANSPARENT),
                null,
                Shader.TileMode.CLAMP
            )
            shadowPaint.shader = gradient
        }
    }
}
