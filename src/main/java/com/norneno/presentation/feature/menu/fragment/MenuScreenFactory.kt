package com.norneno.presentation.feature.menu.fragment

import com.norneno.presentation.base.fragment.BaseFragment

/** Creates the menu screen for MainActivity. */
object MenuScreenFactory {

    fun create(): BaseFragment = MenuFragment()
}
