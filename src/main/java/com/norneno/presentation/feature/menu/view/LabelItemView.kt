/*
 * Clickable tag chip for a food Label. bind shows the label's name and colors it from the label. A
 * click on the text reports through labelListener: null if the text view is selected, otherwise
 * the bound label, which lets the listener treat the chip as a toggle. The selected state is only
 * read here, never changed.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ViewUtils
import com.norneno.data.dto.foods.Label

class LabelItemView @JvmOverloads constructor(context: Context,
                                              attrs: AttributeSet? = null,
                                              defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val labelText by ViewUtils.bindView<TextView>(this, R.id.list_item_label_text)

    /**
     * With no listener set, a click does nothing. Before bind, an unselected click reports null.
     */
    var labelListener: ((Label?) -> Unit)? = null
    private var label: Label? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        labelText.setOnClickListener {
            when {
                it.isSelected -> labelListener?.invoke(null)
                !it.isSelected -> labelListener?.invoke(label)
            }
        }
    }

    fun bind(label: Label) {
        this.label = label
        labelText.text = label.name
        labelText.setTextColor(label.getTextColorInt())
        // MULTIPLY tints the text's background drawable with the label's background color.
        val colorFilter = PorterDuffColorFilter(label.getBgColorInt(), PorterDuff.Mode.MULTIPLY)
        labelText.background.colorFilter = colorFilter
    }

}
