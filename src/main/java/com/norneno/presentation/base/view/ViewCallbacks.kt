package com.norneno.presentation.base.view

/**
 * The primary and secondary actions a view forwards to its owner.
 */
interface ViewCallbacks {

    fun onPrimaryAction()

    fun onSecondaryAction()

}
