/*
 * Checkbox-style modifier row in which each click flips the row's selected state, animates the
 * check view and reports the new state to the listener. refreshSelection redraws the state from
 * the modifier's count without notifying anyone.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.util.AttributeSet
import com.NorneNo.TolyattiShinsei.R
import com.norneno.presentation.base.view.CheckView
import com.norneno.utils.animateClick
import com.norneno.extensions.bindView

class TypeOneAllModifierItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseModifierItemView(context, attrs, defStyleAttr) {

    private val selectedView by bindView<CheckView>(R.id.checkbox_choose_modifier)

    override fun setupListeners() {
        setOnClickListener {
            selectedView.animateClick()
            // applySelection updates isSelected before the dispatch reads it, so dispatch sees the
            // new state. For example, clicking an unselected row makes it true and calls
            // onSelected.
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
        // Any nonzero count, including a negative one, shows as selected.
        applySelection(modifier.count != 0)
    }

    private fun applySelection(selected: Boolean) {
        isSelected = selected
        selectedView.isSelected = selected
    }

}
