/*
 * Screen contract: shows loading progress and switches content to a chosen menu type.
 */
package com.norneno.presentation.feature.main.view

import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.base.view.IProgress

interface MainView : IProgress {
    fun setCurrentType(type: MenuTypeItem, animate: Boolean = false): Boolean
}
