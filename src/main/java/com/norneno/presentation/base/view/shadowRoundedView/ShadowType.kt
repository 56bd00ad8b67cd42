package com.norneno.presentation.base.view.shadowRoundedView

/**
 * Where a card sits in a group, which decides its shadow and rounded corners. The order matches the
 * ShadowRoundedView styleable values 0 to 4.
 */
enum class ShadowType {
    FIRST,
    INSIDE,
    ALONE,
    LAST,
    NONE
}
