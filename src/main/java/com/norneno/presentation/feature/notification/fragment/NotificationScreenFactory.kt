package com.norneno.presentation.feature.notification.fragment

import com.norneno.presentation.base.fragment.BaseFragment

/** Creates the notifications screen for MainActivity. */
object NotificationScreenFactory {

    fun create(): BaseFragment = NotificationFragment()
}
