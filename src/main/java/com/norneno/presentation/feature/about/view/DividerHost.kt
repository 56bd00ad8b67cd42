/*
 * Contract for views that can hide their divider when asked.
 */
package com.norneno.presentation.feature.about.view

interface DividerHost {
    fun hideDivider()
}
