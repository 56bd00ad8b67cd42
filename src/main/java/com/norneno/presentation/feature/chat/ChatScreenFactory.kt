package com.norneno.presentation.feature.chat

import com.norneno.presentation.base.fragment.BaseFragment

/** Creates the chat screen for MainActivity. */
object ChatScreenFactory {

    fun create(): BaseFragment = ChatFragment()
}
