package com.norneno.presentation.base.view.adapter.diff

/**
 * Position of an item within its group of a list.
 */
enum class DiffPositionType {
    FIRST,
    INSIDE,
    ALONE,
    LAST
}
