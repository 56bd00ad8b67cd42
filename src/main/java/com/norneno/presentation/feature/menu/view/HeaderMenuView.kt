/*
 * Header strip that shows delivery time, minimum order sum, delivery cost and free-delivery
 * threshold from a HeaderMenuModel. bind fills each value, hides groups through the model's
 * visibility flags, then lays the groups out for the current screen orientation.
 * onConfigurationChanged lays them out again. The child and group lists are filled in
 * onFinishInflate; until then they are empty, so the orientation pass finds no visible groups and
 * adjusts no child gravity or margins.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ContextUtils
import com.norneno.utils.formatPrice
import com.norneno.utils.ResourceUtils
import com.norneno.utils.ViewUtils
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.feature.menu.model.HeaderMenuModel

class HeaderMenuView @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val timeDeliveryView by ViewUtils.bindView<TextView>(this, R.id.header_menu_avg_time)
    private val minSumView by ViewUtils.bindView<CostTextView>(this, R.id.header_menu_min_sum)
    private val deliveryCostView by ViewUtils.bindView<CostTextView>(this, R.id.header_menu_delivery)
    private val freeDeliveryView by ViewUtils.bindView<CostTextView>(this, R.id.header_menu_free_delivery)

    private val timeDeliveryGroup by ViewUtils.bindView<LinearLayout>(this, R.id.header_menu_avg_time_group)
    private val minSumGroup by ViewUtils.bindView<LinearLayout>(this, R.id.header_menu_min_sum_group)
    private val deliveryCostGroup by ViewUtils.bindView<LinearLayout>(this, R.id.header_menu_delivery_group)
    private val freeDeliveryGroup by ViewUtils.bindView<LinearLayout>(this, R.id.header_menu_free_dost_group)

    /**
     * Inner layouts of the four groups whose gravity and top margin change with orientation, in
     * the same order as groupLayouts.
     */
    private var childLayouts: List<LinearLayout> = listOf()
    private var groupLayouts: List<LinearLayout> = listOf()

    /**
     * Top margin used in vertical layout; horizontal layout uses -2dp instead.
     */
    private val topMarginPx = resources.getDimensionPixelOffset(R.dimen.header_main_text_margin)

    override fun onFinishInflate() {
        super.onFinishInflate()
        childLayouts = listOf(
                findViewById(R.id.header_menu_avg_time_group_child),
                findViewById(R.id.header_menu_min_sum_group_child),
                findViewById(R.id.header_menu_delivery_group_child),
                findViewById(R.id.header_menu_free_dost_group_child))

        groupLayouts = listOf(
                timeDeliveryGroup, minSumGroup, deliveryCostGroup, freeDeliveryGroup)
    }

    fun bind(model: HeaderMenuModel) {
        bindTimeDelivery(model)
        minSumView.setCost(model.minSum)
        bindDeliveryCost(model)
        bindFreeDelivery(model)
        // Orientation is applied last because the visibility set by the bind steps above decides
        // how many groups count as visible.
        updateOrientation(context.resources.configuration.orientation)
    }

    private fun bindTimeDelivery(model: HeaderMenuModel) {
        ViewUtils.setVisible(timeDeliveryGroup, model.isDeliveryTimeVisible)
        if (model.isDeliveryTimeVisible) {
            val min = ResourceUtils.getString(R.string.header_menu_minute)
            timeDeliveryView.text = formatTimeText(model.deliveryTime, min)
        }
    }

    private fun bindDeliveryCost(model: HeaderMenuModel) {
        ViewUtils.setVisible(deliveryCostGroup, model.isDeliveryCostVisible)
        if (model.isDeliveryCostVisible) {
            // deliveryCost arrives as a string. A numeric value such as "150" is parsed to 150.0
            // and formatted with formatPrice, while a non-numeric value is shown unchanged.
            val asDouble = model.deliveryCost.toDoubleOrNull()

            if (asDouble != null) {
                deliveryCostView.text = formatPrice(asDouble)
            } else {
                deliveryCostView.text = model.deliveryCost
            }
        }
    }

    private fun bindFreeDelivery(model: HeaderMenuModel) {
        ViewUtils.setVisible(freeDeliveryGroup, model.isFreeDeliveryVisible)
        if (model.isFreeDeliveryVisible) {
            freeDeliveryView.setCost(model.freeDeliverySum)
        }
    }

    /**
     * The format string receives the minute count first and the unit word second, for example 40
     * and the header_menu_minute text.
     */
    private fun formatTimeText(value: Int, min: String) = String
            .format(ResourceUtils.getString(R.string.header_menu_format),
                    value, min)

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // A null configuration yields a null orientation, which updateOrientation treats as
        // vertical.
        updateOrientation(newConfig?.orientation)
    }

    private fun updateOrientation(orientation: Int?) {
        // Anything other than landscape, including null, falls back to vertical.
        if (orientation != null && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyOrientation(LinearLayout.HORIZONTAL)
        } else {
            applyOrientation(LinearLayout.VERTICAL)
        }
    }

    private fun applyOrientation(orientation: Int) {
        // Only GONE excludes a group, so INVISIBLE groups still count toward the total.
        val visibleGroups = groupLayouts
                .filter { it.visibility != View.GONE }

        // With two or fewer groups shown, the layout is always horizontal
        val neededOrientation = if (visibleGroups.size > 2) {
            // For example, three visible groups in portrait give VERTICAL, while two visible
            // groups in portrait give HORIZONTAL.
            orientation
        } else {
            LinearLayout.HORIZONTAL
        }

        // Horizontal aligns children to the start and pulls them up with a negative 2dp margin,
        // while vertical centers them with topMarginPx. Margins change only where the layout
        // params are MarginLayoutParams.
        when (neededOrientation) {
            LinearLayout.HORIZONTAL -> {
                childLayouts.forEach {
                    it.gravity = Gravity.START
                    (it.layoutParams as? ViewGroup.MarginLayoutParams)
                            ?.topMargin = -ContextUtils.dpToPx(context, 2)
                }
            }
            LinearLayout.VERTICAL -> {
                childLayouts.forEach {
                    it.gravity = Gravity.CENTER
                    (it.layoutParams as? ViewGroup.MarginLayoutParams)
                            ?.topMargin = topMarginPx

                }
            }
        }

        // All four groups get the same orientation, hidden ones included.
        timeDeliveryGroup.orientation = neededOrientation
        minSumGroup.orientation = neededOrientation
        deliveryCostGroup.orientation = neededOrientation
        freeDeliveryGroup.orientation = neededOrientation
    }
}
