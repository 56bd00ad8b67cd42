package com.norneno.presentation.base.view.inputView

/**
 * Represent the view type for input view
 */
enum class InputType {
    CLICK,
    TEXT,
    EDIT,
    SPINNER,
    CHECKBOX
}
