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

    /** Runs the registered callback (the settings screen calls it after a theme change). */
    fun notifyThemeChanged() {
        themeChangeAction?.invoke()
    }
}
