/*
 * Shows costs as text, using the pattern from `setStringPattern` when one is set and
 * `PriceFormatter` otherwise. Whole doubles go to the integer path, so a cost of 5.0 is both
 * stored and shown as 5. The quantity variants show the multiplication itself, such as "2.5 * 3 =
 * " followed by the formatted 7.5.
 */
package com.norneno.presentation.base.view.costView

import android.content.Context
import android.util.AttributeSet
import com.norneno.utils.NumberUtils
import com.norneno.utils.toRoundDouble
import com.norneno.domain.price.PriceFormatter
import com.norneno.presentation.base.view.BaseTextView

/**
 * A simple wrapper for TextView
 * Used for displaying cost value with formatting
 */

class CostTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseTextView(context, attrs, defStyleAttr), CostView {

    /**
     * Holds a format pattern that receives the cost as an argument. It stays null until
     * `setStringPattern` is called.
     */
    private var pattern: String? = null

    override fun setCost(cost: Int) {
        super.setCost(cost)
        // `super.setCost` stores the raw cost in `costTag` before the text is formatted.
        text = formatCount(cost)
    }

    override fun setCost(cost: Double) {
        super.setCost(cost)
        if (NumberUtils.isWhole(cost)) {
            // The integer overload calls `super.setCost` again, so the stored tag becomes the
            // `Int` value.
            setCost(cost.toInt())
        } else {
            text = formatCost(cost)
        }
    }

    fun setQuantityCost(cost: Double, quantity: Int) {
        if (NumberUtils.isWhole(cost)) {
            setQuantityCost(cost.toInt(), quantity)
        } else {
            val formatCost = formatCost(cost, quantity)
            text = "$cost * $quantity = $formatCost"
        }
    }

    /**
     * Backs `costTag` with the view's own tag, so setting the cost overwrites any other tag on the
     * view.
     */
    override var costTag: Any?
        get() = tag
        set(tag) {
            setTag(tag)
        }

    private fun setQuantityCost(cost: Int, quantity: Int) {
        val formatCost = formatCount(cost, quantity)
        text = "$cost * $quantity = $formatCost"
    }

    /**
     * A quantity of 0 means the cost is not multiplied. The product is rounded before it is passed
     * to the pattern.
     */
    private fun formatCost(cost: Double, quantity: Int = 0): String {
        return try {
            // A null or unusable pattern throws here and falls through to PriceFormatter.
            String.format(pattern!!, (if (quantity != 0) cost * quantity else cost).toRoundDouble())
        } catch (exception: Exception) {
            val priceFormatter = PriceFormatter.getInstance()
            val total = (if (quantity != 0) cost * quantity else cost)
            priceFormatter.formatPrice(total)
        }

    }

    private fun formatCount(count: Int, quantity: Int = 0): String {
        return try {
            // Passes the count to the pattern as a string.
            String.format(pattern!!, (if (quantity != 0) count * quantity else count).toString())
        } catch (e: Exception) {
            PriceFormatter.getInstance().formatWholePrice(if (quantity != 0) count * quantity else count)
        }

    }


    /**
     * @param pattern Contain "%s"
     */
    fun setStringPattern(pattern: String) {
        this.pattern = pattern
    }
}
