/*
 * Shows a basket summary on a wrapped primary button: a text prefix followed by a formatted cost.
 * updateFromBasket sets visibility, notifies visibleListener, builds the prefix from the item
 * count and starts a cost animation; setTextWithCost does the same with a caller-given prefix. The
 * view is handed to CostAnimator as a CostView, whose setCost overloads store the value in the
 * button tag and render prefix plus price. setText changes nothing until a prefix exists.
 */
package com.norneno.presentation.feature.menu.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.NumberUtils
import com.norneno.utils.ViewUtils
import com.norneno.domain.managers.BasketCalculator
import com.norneno.domain.Cart
import com.norneno.domain.price.PriceFormatter
import com.norneno.presentation.animation.CostAnimator
import com.norneno.presentation.base.view.PrimaryButtonView
import com.norneno.presentation.base.view.costView.CostView

class BasketButtonView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), CostView {

    private val button: PrimaryButtonView by ViewUtils.bindView<PrimaryButtonView>(this, R.id.custom_menu_basket_button)
    private var textPrefix: String? = null

    var visibleListener: ((isVisible: Boolean) -> Unit)? = null

    init {
        LinearLayout.inflate(context, R.layout.custom_basket_menu_button, this)
    }

    @SuppressLint("SetTextI18n")
    private fun setText(value: String) {
        // Before updateFromBasket (with a calculator) or setTextWithCost has run, the prefix is
        // null and the button text stays as it is.
        textPrefix?.also {
            button.text = "$it$value"
        }
    }

    fun updateFromBasket(cart: Cart, costCalculator: BasketCalculator?) {
        ViewUtils.setVisible(this, !cart.isEmpty())
        visibleListener?.invoke(!cart.isEmpty())

        // With a null calculator only visibility and the listener are updated, and the prefix and
        // cost keep their earlier values.
        costCalculator?.also {
            val positionCount = cart.getTotalCount()
            val formattedPositionCount = resources.getQuantityString(
                    R.plurals.product_count,
                    positionCount,
                    positionCount
            )
            // The trailing space separates the prefix from the price that setText appends.
            textPrefix = String.format(context.resources.getString(R.string.menu_in_basket),
                        formattedPositionCount
            ) + " "
            val cost = it.getTotal(cart)
            CostAnimator.animateCost(this, cost)
        }
    }

    fun setTextWithCost(buttonText: String, cost: Double){
            textPrefix = "$buttonText "
            CostAnimator.animateCost(this, cost)
    }

    override fun setOnClickListener(l: View.OnClickListener?) = button.setOnClickListener(l)

    override var costTag: Any?
        get() = button.tag
        set(tag) {
            button.tag = tag
        }

    override fun setCost(cost: Int) {
        costTag = cost
        setText(PriceFormatter.getInstance().formatWholePrice(cost))
    }

    override fun setCost(cost: Double) {
        costTag = cost
        // A whole value such as 250.0 goes through the Int overload, so the tag ends up holding
        // the Int 250; a value such as 249.5 uses formatPrice.
        if (NumberUtils.isWhole(cost)) setCost(cost.toInt())
        else
            setText(PriceFormatter.getInstance().formatPrice(cost))
    }
}
