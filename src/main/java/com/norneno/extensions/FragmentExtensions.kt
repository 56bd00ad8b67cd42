package com.norneno.extensions

import com.norneno.presentation.base.fragment.BaseFragment

/**
 * The fragment's class name; MenuTypeItem.getFragmentTag() gives the same value for its screen.
 */
fun BaseFragment.getFragmentTag(): String = javaClass.simpleName
