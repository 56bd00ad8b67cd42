/*
 * Cost setters whose defaults only record the last cost in `costTag`.
 */
package com.norneno.presentation.base.view.costView

interface CostView {
    var costTag: Any?

    fun setCost(cost: Int) {
        costTag = cost
    }

    fun setCost(cost: Double) {
        costTag = cost
    }
}
