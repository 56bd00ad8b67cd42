package com.norneno.presentation.feature.main

/**
 * What screens inside MainActivity may ask of it.
 */
interface MainActivityContract {

    fun showClientName()

    /**
     * After a sign-in, sign-out or profile change the menu shows the client's current name.
     */
    fun onUserChanged() = showClientName()
}
