package com.norneno.presentation.base.view

/**
 * A view that shows and hides a loading indicator.
 */
interface IProgress {

    fun showLoading()

    fun hideLoading()

}
