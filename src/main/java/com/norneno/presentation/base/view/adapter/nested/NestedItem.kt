package com.norneno.presentation.base.view.adapter.nested

import com.norneno.presentation.base.view.adapter.items.UniqueParameterProvider

/**
 * An item of a two-level list: nested parents of its own type and child items.
 */
interface NestedItem<P, C> : UniqueParameterProvider {
    val parentList: List<P>?
    val childList: List<C>?
}
