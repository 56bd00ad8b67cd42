/*
 * Abstract list row that shows one modifier's name and cost and keeps the modifier and its
 * category after bind. Subclasses attach click handling in setupListeners, which runs from
 * onFinishInflate, and redraw the selected state in refreshSelection, which bind calls last.
 * Selection changes leave the row only through ModifierListener, which also receives
 * notifyListener.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Modifier
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.extensions.bindView
import com.norneno.utils.ResourceUtils

abstract class BaseModifierItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var listener: ModifierListener? = null

    protected val nameTextView by bindView<TextView>(R.id.modifiers_name)
    private val costTextView by bindView<CostTextView>(R.id.modifiers_cost)
    /**
     * Both lateinit fields are set only in bind, so a click or refreshSelection before bind throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var modifier: Modifier
    protected lateinit var categoryModifiers: CategoryModifiers
    /**
     * Nothing in these views sets this; it is only passed unchanged to the listener callbacks.
     */
    var notifyListener: (() -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        setupListeners()
    }

    fun bind(
            categoryModifiers: CategoryModifiers,
            modifier: Modifier,
            listener: ModifierListener
    ) {
        this.listener = listener
        this.categoryModifiers = categoryModifiers
        this.modifier = modifier
        nameTextView.text = modifier.name
        bindCost(modifier)
        // This must follow the modifier assignment above, because subclasses read modifier.count
        // to choose the selected state.
        refreshSelection()
    }

    private fun bindCost(modifier: Modifier) {
        // This is an exact comparison, so only a cost of exactly 0.0 shows the free label; any
        // other value goes through setCost.
        if (modifier.cost == 0.0) {
            costTextView.text = ResourceUtils.getString(R.string.general_free)
        } else {
            costTextView.setCost(modifier.cost)
        }
    }

    protected abstract fun setupListeners()

    abstract fun refreshSelection()

    interface ModifierListener {

        fun onSelected(
                categoryModifiers: CategoryModifiers,
                modifier: Modifier,
                notifyListener: (() -> Unit)?
        )

        fun onDeselected(
                modifier: Modifier,
                notifyListener: (() -> Unit)?
        )
    }

}
