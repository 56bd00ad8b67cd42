/*
 * Abstract list row for a menu category that recolors its name, arrow and container fill according
 * to its expand state and whether the category is custom. In init it passes the group view to
 * setExpandView. populate stores the custom flag and recolors, and the onExpandStateChanged
 * override runs the same recoloring. Subclasses reach the container, dividers, name and spacing
 * through protected members, and set the container's shadow through setShadowType.
 */
package com.norneno.presentation.feature.menu.view

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ContextUtils
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.presentation.base.view.ArrowView
import com.norneno.presentation.base.view.adapter.BaseViewHolder
import com.norneno.presentation.base.view.adapter.diff.DiffPositionType
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowType

abstract class CategoryViewHolder(view: View) : BaseViewHolder(view) {

    protected val container: ShadowRoundedView = itemView.findViewById(R.id.category_main_group)
    protected val topDivider: View = itemView.findViewById(R.id.category_top_divider)
    protected val bottomDivider: View = itemView.findViewById(R.id.category_bot_divider)
    private val group: View = itemView.findViewById(R.id.category_group)
    protected val name: TextView = itemView.findViewById(R.id.category_name)
    private val arrow: ArrowView = itemView.findViewById(R.id.category_arrow)

    protected val spacingBig = ContextUtils.getDimensionPx(view.context, R.dimen.spacing_big)

    /**
     * Kept after populate so that a later onExpandStateChanged still knows which collapsed text
     * color to use.
     */
    private var isCustom = false

    /**
     * These two theme colors are resolved once per holder, while the collapsed text color is
     * looked up on each recolor because it depends on isCustom.
     */
    private val textColor = ContextUtils.getColorFromAttr(view.context, R.attr.colorButtonText)
    private val backgroundColor = ContextUtils.getColorFromAttr(view.context, R.attr.colorBackground)

    init {
        setExpandView(group)
    }

    open fun populate(categoryFood: CategoryFood, diffPositionType: DiffPositionType, isSelected: Boolean = false) {
        isCustom = categoryFood.isCustom
        updateColors()

        // The container's selected state follows the expand state, not the isSelected argument.
        container.isSelected = isExpanded()
    }

    override fun onExpandStateChanged() {
        updateColors()
    }

    private fun getMainTextColor(): Int {
        return if (isCustom) {
            ContextUtils.getAccentColor(itemView.context)
        } else {
            ContextUtils.getColorFromAttr(itemView.context, R.attr.colorMainText)
        }
    }

    /**
     * When expanded, the text and arrow use the button text color over an accent fill. When
     * collapsed, they use the accent color for custom categories or the main text color otherwise,
     * over the background fill. The arrow is tinted with MULTIPLY and rotated to match.
     */
    private fun updateColors() {
        name.setTextColor(if (isExpanded()) textColor else getMainTextColor())
        arrow.setColorFilter(PorterDuffColorFilter(if (isExpanded()) textColor else getMainTextColor(), PorterDuff.Mode.MULTIPLY))
        arrow.setRotationArrow(isExpanded())
        val color = if (isExpanded()) {
            ContextUtils.getAccentColor(itemView.context)
        } else {
            backgroundColor
        }
        container.setFillColor(color)
    }

    protected fun setShadowType(type: ShadowType) {
        container.shadowType = type
    }

}
