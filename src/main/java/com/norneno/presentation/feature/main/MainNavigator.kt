package com.norneno.presentation.feature.main

import com.norneno.data.dto.leftmenu.MenuTypeItem

/**
 * Switches the main screen to a left-menu entry.
 */
interface MainNavigator {

    /**
     * [force] handles [type] even when it is already the current one.
     */
    fun showMenuType(type: MenuTypeItem, force: Boolean = false)
}
