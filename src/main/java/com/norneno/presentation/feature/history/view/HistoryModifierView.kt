package com.norneno.presentation.feature.history.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.foods.Modifier
import com.norneno.extensions.bindView

class HistoryModifierView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val nameTextView: TextView by bindView(R.id.history_details_modifier_name)

    /**
     * index is zero-based. For example, index = 0, name "Cheese" and count 2 give "1. Cheese * 2",
     * while a count of 1 or less adds no multiplier.
     */
    fun bind(index: Int, modifier: Modifier) {
        var text = "${index + 1}. ${modifier.name}"
        if (modifier.count > 1) {
            text += " * ${modifier.count}"
        }
        nameTextView.text = text
    }

}
