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
     * i is zero-based. For example, i = 0, name "Cheese" and count 2 give "1. Cheese * 2", while a
     * count of 1 or less adds no multiplier.
     */
    fun bind(i: Int, orderItem: Modifier) {
        var text = "${i + 1}. ${orderItem.name}"
        if (orderItem.count > 1) {
            text += " * ${orderItem.count}"
        }
        nameTextView.text = text
    }

}
