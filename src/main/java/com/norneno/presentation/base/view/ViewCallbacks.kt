package com.norneno.presentation.base.view

/**
 * A view that shows and hides a progress indicator while its owner works.
 */
interface ViewCallbacks {

    fun showProgress()

    fun hideProgress()

}
