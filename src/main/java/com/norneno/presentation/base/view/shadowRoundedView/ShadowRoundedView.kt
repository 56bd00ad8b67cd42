/*
 * A FrameLayout that draws a card with a layered shadow background and clips what is drawn after
 * its own onDraw to a rounded path. shadowType picks which corners are rounded, which background
 * drawable is loaded and which margins shrink by contentPadding. This lets FIRST, INSIDE and LAST
 * cards stack into one group. Base margins live in `margins` and come from setLayoutParams or
 * setMargins. applyMargins writes shadow-adjusted copies of them into the current params. Setting
 * shadowType reruns the shape, background and margin updates, and a size change rebuilds the clip
 * path.
 */
package com.norneno.presentation.base.view.shadowRoundedView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.support.annotation.DrawableRes
import android.support.v4.graphics.ColorUtils
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ContextUtils
import com.norneno.extensions.getDimen
import com.norneno.presentation.utils.RoundedPathFactory

open class ShadowRoundedView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Kept so the shadowType setter can reapply margins. During construction it is still null, so
     * those margin updates return early.
     */
    private var lastLayoutParams: ViewGroup.LayoutParams? = null

    private var roundTopStart = false
    private var roundTopEnd = false
    private var roundBottomStart = false
    private var roundBottomEnd = false

    /**
     * The amount each shadowed side's margin is reduced, so the shadow drawn inside the view's
     * padding sits outside the content's intended edge.
     */
    private val contentPadding = ContextUtils.getDimensionPx(context, R.dimen.shadow_content_padding)
    private val cornerRadius = getDimen(R.dimen.main_radius)
    /**
     * Unadjusted margins. applyMargins always derives from these, never from the params it
     * rewrote, so repeated calls do not subtract twice.
     */
    private val margins = LayoutMarginPadding()

    private var fillColor = ContextUtils.getColorFromAttr(context, R.attr.colorBackground)
    /**
     * While null, tintLayers leaves the shadow layers as the drawable resource defines them.
     */
    private var shadowColor: Int? = null

    private val bounds = RectF()
    private val clipPath = Path()

    /**
     * The property initializer does not run this setter, so init's assignment is what first builds
     * the shape and background.
     */
    var shadowType: ShadowType = ShadowType.ALONE
        set(shadowType) {
            field = shadowType
            updateShape()
            setFillColor(fillColor)
            applyMargins(lastLayoutParams)
        }

    init {
        // Set before shadowType so the background built by the setter is already tinted.
        shadowColor = ContextUtils.getColorFromAttr(context, R.attr.colorShadow)
        if (attrs != null) {
            val a = context.theme.obtainStyledAttributes(
                    attrs,
                    R.styleable.ShadowRoundedView,
                    0, 0
            )

            try {
                // An absent value (-1) or an unknown one falls back to ALONE.
                shadowType = when (a.getInt(R.styleable.ShadowRoundedView_shadowType, -1)) {
                    0 -> ShadowType.FIRST
                    1 -> ShadowType.INSIDE
                    2 -> ShadowType.ALONE
                    3 -> ShadowType.LAST
                    4 -> ShadowType.NONE
                    else -> ShadowType.ALONE
                }
            } finally {
                a.recycle()
            }
        } else {
            // Still needed without attrs: it runs the setter, which the default value alone does
            // not.
            shadowType = ShadowType.ALONE
        }
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        // Skips re-reading params that are already stored. Their margins were already rewritten by
        // applyMargins, so re-reading would capture them as base values. For example, with
        // contentPadding 4, a top margin of 16 becomes 12, and re-reading would then yield 8.
        if (lastLayoutParams != params) {
            this.lastLayoutParams = params
            margins.applyFrom(params)
            applyMargins(params)
        }
        super.setLayoutParams(params)
    }

    /**
     * Null arguments keep the current base value. The result is written into the params the view
     * holds now.
     */
    fun setMargins(start: Int? = null, top: Int? = null, end: Int? = null, bottom: Int? = null) {
        if (start != null) {
            margins.start = start
        }
        if (top != null){
            margins.top = top
        }
        if (end != null){
            margins.end = end
        }
        if (bottom != null){
            margins.bottom = bottom
        }

        applyMargins(getLayoutParams())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The clip path depends on width and height, so it only needs rebuilding when either
        // changes.
        if (w != oldw || h != oldh) {
            updateShape()
        }
    }

    private fun updateShape() {
        // ALONE rounds all four corners, FIRST only the top, LAST only the bottom, and INSIDE and
        // NONE none.
        roundTopStart = shadowType == ShadowType.ALONE || shadowType == ShadowType.FIRST
        roundTopEnd = shadowType == ShadowType.ALONE || shadowType == ShadowType.FIRST
        roundBottomStart = shadowType == ShadowType.ALONE || shadowType == ShadowType.LAST
        roundBottomEnd = shadowType == ShadowType.ALONE || shadowType == ShadowType.LAST

        // The clip rectangle is the view inset by its padding, which is where the shadow layers
        // are drawn.
        bounds.set(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            width.toFloat() - paddingRight,
            height.toFloat() - paddingBottom
        )

        clipPath.reset()
        clipPath.set(
            RoundedPathFactory.createRoundedPath(
                bounds,
                cornerRadius,
                cornerRadius,
                roundTopStart,
                roundTopEnd,
                roundBottomStart,
                roundBottomEnd))

        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The background is drawn before onDraw, so only drawing after this point is clipped.
        canvas?.clipPath(clipPath)
    }

    // Sides that draw a shadow pull the margin in by the shadow's content padding
    private fun applyMargins(params: ViewGroup.LayoutParams?) {
        if (params !is ViewGroup.MarginLayoutParams) {
            return
        }

        // Example with base margins all 16 and contentPadding 4: ALONE gives 12 on every side,
        // INSIDE gives top and bottom 16 with sides 12, and NONE keeps 16 everywhere.
        params.topMargin = when (shadowType) {
            ShadowType.FIRST, ShadowType.ALONE -> margins.top - contentPadding
            ShadowType.INSIDE, ShadowType.LAST -> margins.top
            ShadowType.NONE -> margins.top
        }
        params.bottomMargin = when (shadowType) {
            ShadowType.FIRST, ShadowType.INSIDE -> margins.bottom
            ShadowType.LAST, ShadowType.ALONE -> margins.bottom - contentPadding
            ShadowType.NONE -> margins.bottom
        }
        params.marginStart = when (shadowType) {
            ShadowType.NONE -> margins.start
            else -> margins.start - contentPadding
        }
        params.marginEnd = when (shadowType) {
            ShadowType.NONE -> margins.end
            else -> margins.end - contentPadding
        }
        // Margin changes only take effect after the parent lays out again.
        requestLayout()
    }

    /**
     * Reapplies the base margins to whatever params the view currently holds.
     */
    private fun refreshMargins() {
        val layoutParams = getLayoutParams()
        if (layoutParams is ViewGroup.MarginLayoutParams){
            applyMargins(layoutParams)
        }
    }

    fun setFillColor(color: Int) {
        fillColor = color
        updateBackground()
    }

    fun setShadowColor(color: Int){
        // The same color returns early. A new color reapplies margins and rebuilds the background
        // with the new tint.
        if (shadowColor != null && shadowColor == color){
            return
        }
        else{
            shadowColor = color
            refreshMargins()
            updateBackground()
        }
    }

    private fun updateBackground() {
        // Builds a fresh drawable on every call. If the resource cannot be loaded, the background
        // becomes null.
        val layerDrawable = when (shadowType) {
            ShadowType.FIRST -> loadShadowDrawable(R.drawable.bg_shadow_first, fillColor)
            ShadowType.INSIDE -> loadShadowDrawable(R.drawable.bg_shadow_inside, fillColor)
            ShadowType.LAST -> loadShadowDrawable(R.drawable.bg_shadow_last, fillColor)
            ShadowType.ALONE -> loadShadowDrawable(R.drawable.bg_shadow_alone, fillColor)
            ShadowType.NONE -> loadShadowDrawable(R.drawable.bg_shadow_none, fillColor)
        }
        background = layerDrawable
    }

    private fun loadShadowDrawable(@DrawableRes resId: Int, color: Int): Drawable? {
        // mutate gives this view its own drawable state, so recoloring does not change other
        // drawables loaded from the same resource. A drawable that is not a LayerDrawable is
        // returned without fill or tint.
        return ContextUtils.getDrawable(context, resId)?.mutate()?.also {drawable ->
            if (drawable is LayerDrawable) {
                drawable.mutate()
                (drawable.findDrawableByLayerId(R.id.bg_shadow_background) as? GradientDrawable)?.setColor(color)
                tintLayers(drawable)
            }
        }
    }

    private fun tintLayers(drawable: LayerDrawable) {
        // Each named layer gets the shadow color at a rising alpha out of 255: 5, 16, 21, 32, then
        // 37. For example, black at alpha 5 becomes 0x05000000. Layers missing from the drawable,
        // or that are not GradientDrawables, are skipped.
        val color = shadowColor ?: return
        (drawable.findDrawableByLayerId(R.id.bg_shadow_first_layer) as? GradientDrawable)?.setColor(
            ColorUtils.setAlphaComponent(color, 5)
        )
        (drawable.findDrawableByLayerId(R.id.bg_shadow_second_layer) as? GradientDrawable)?.setColor(
            ColorUtils.setAlphaComponent(color, 16)
        )
        (drawable.findDrawableByLayerId(R.id.bg_shadow_third_layer) as? GradientDrawable)?.setColor(
            ColorUtils.setAlphaComponent(color, 21)
        )
        (drawable.findDrawableByLayerId(R.id.bg_shadow_fourth_layer) as? GradientDrawable)?.setColor(
            ColorUtils.setAlphaComponent(color, 32)
        )
        (drawable.findDrawableByLayerId(R.id.bg_shadow_five_layer) as? GradientDrawable)?.setColor(
            ColorUtils.setAlphaComponent(color, 37)
        )
    }
}
