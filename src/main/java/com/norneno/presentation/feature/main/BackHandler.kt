package com.norneno.presentation.feature.main

/**
 * A screen that may consume the back press before its activity handles it.
 */
interface BackHandler {

    /**
     * Returns true when the press was consumed.
     */
    fun handleBackPress(): Boolean
}
