package com.norneno.presentation.feature.feedback.fragment

import com.norneno.presentation.base.fragment.BaseFragment

/** Creates the reviews screen for MainActivity. */
object FeedbackScreenFactory {

    fun create(): BaseFragment = FeedbackFragment()
}
