package com.norneno.presentation.feature.sale.fragment

import com.norneno.presentation.base.fragment.BaseFragment

/** Creates the sales screen for MainActivity. */
object SaleScreenFactory {

    fun create(): BaseFragment = SaleFragment()
}
