package com.norneno.presentation.feature.basket.fragment

import com.norneno.presentation.base.fragment.BaseFragment

/** Creates the basket screen for MainActivity. */
object BasketScreenFactory {

    fun create(): BaseFragment = BasketFragment()
}
