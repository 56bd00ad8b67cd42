package com.norneno.data.dto.leftmenu

/**
 * One row of the left menu.
 */
open class LeftMenuItem(
    val type: MenuTypeItem,
    var title: String?,
    val iconResId: Int,
    val bold: Boolean = false
)
