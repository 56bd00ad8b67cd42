package com.norneno.data.storage

/**
 * Holds the one theme-change callback of the visible main screen.
 */
object CallbackRegistry {

    private var themeChangeAction: (() -> Unit)? = null

    fun register(action: (() -> Unit)?) {
        themeChangeAction = action
    }

    fun clear() {
        themeChangeAction = null
    }
}
