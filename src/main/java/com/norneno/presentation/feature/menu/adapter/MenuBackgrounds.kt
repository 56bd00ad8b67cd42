/*
 * Builds row background drawables from the theme's selected-background colour attribute.
 */
package com.norneno.presentation.feature.menu.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import com.NorneNo.TolyattiShinsei.R
import com.norneno.extensions.getAttrColor

object MenuBackgrounds {

    /**
     * A menu row background: clear, in the selected colour while pressed or activated (the current
     * item).
     */
    fun createBackground(context: Context): Drawable {
        val selected = ColorDrawable(context.getAttrColor(R.attr.colorBackgroundSelected))
        return StateListDrawable().apply {
            // StateListDrawable uses the first state set that matches, so the empty set must be
            // added last or it would match every state.
            addState(intArrayOf(android.R.attr.state_pressed), selected)
            addState(intArrayOf(android.R.attr.state_activated), selected)
            addState(intArrayOf(), ColorDrawable(Color.TRANSPARENT))
        }
    }
}
