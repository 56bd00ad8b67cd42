/*
 * Radio-style modifier row with the same click flow as the checkbox row: each click flips
 * isSelected, animates the image and tells the listener. Selection is shown by tinting the image
 * with the theme's primary color or a grey theme attribute color, not by the image's own selected
 * state. refreshSelection sets the tint from the modifier's count and does not call the listener.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.util.AttributeSet
import com.NorneNo.TolyattiShinsei.R
import com.norneno.presentation.base.view.BaseImageView
import com.norneno.utils.animateClick
import com.norneno.extensions.bindView
import com.norneno.extensions.getAttrColor
import com.norneno.extensions.colorPrimary

class TypeOneModifierItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseModifierItemView(context, attrs, defStyleAttr) {

    private val selectedView by bindView<BaseImageView>(R.id.radiobutton_choose_modifier)
    /**
     * Both colors are resolved lazily from the theme on first use, which is the first
     * applySelection call.
     */
    private val primaryColor by lazy { context.colorPrimary }
    private val greyColor by lazy { context.getAttrColor(R.attr.colorEmptyIconMain) }

    override fun setupListeners() {
        setOnClickListener {
            selectedView.animateClick()
            applySelection(!isSelected)
            dispatchSelection(it.isSelected)
        }
    }

    private fun dispatchSelection(selected: Boolean) {
        if (selected)
            listener?.onSelected(categoryModifiers, modifier, notifyListener)
        else
            listener?.onDeselected(modifier, notifyListener)
    }

    override fun refreshSelection() {
        applySelection(modifier.count != 0)
    }

    private fun applySelection(selected: Boolean) {
        // Only the row's isSelected changes here, and click toggling reads it; the image view's
        // own selected flag is left untouched.
        when {
            selected -> {
                isSelected = true
                selectedView.setImageColor(primaryColor)
            }
            !selected -> {
                isSelected = false
                selectedView.setImageColor(greyColor)
            }
        }
    }

}
