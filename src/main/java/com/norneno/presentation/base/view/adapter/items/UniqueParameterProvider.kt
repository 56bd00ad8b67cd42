package com.norneno.presentation.base.view.adapter.items

/**
 * An item that a list can tell apart from the others by one number.
 */
interface UniqueParameterProvider {
    val uniqueParameter: Int
}
