package com.norneno.presentation.animation

import android.animation.ValueAnimator
import com.norneno.presentation.base.view.costView.CostView

/**
 * Counts a cost view up or down from the cost it shows to a new one.
 */
object CostAnimator {

    private const val DURATION = 300L

    /**
     * Starts at the view's costTag (0 when it holds no number). The frames show whole values and
     * the last frame sets the exact cost.
     */
    fun animateCost(view: CostView, cost: Double): ValueAnimator {
        val from = (view.costTag as? Number)?.toDouble() ?: 0.0
        return ValueAnimator.ofFloat(from.toFloat(), cost.toFloat()).apply {
            duration = DURATION
            addUpdateListener {
                if (it.animatedFraction < 1f) view.setCost(Math.round(it.animatedValue as Float))
                else view.setCost(cost)
            }
            start()
        }
    }
}
