package com.norneno.presentation.base.view.adapter.nested

/**
 * A group of child items; custom groups are styled apart.
 */
interface GroupedItems<C> {
    val isCustom: Boolean
    val childList: List<C>?
}
