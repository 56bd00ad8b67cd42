/*
 * Shows one cart item in a RecyclerView row: image, name, chosen parameter description, count,
 * cost, chosen modifiers and restriction notes. bind must run before any counter click, since
 * cartItem and sumManager are lateinit; it stores the item, listener and calculator, then
 * refreshes each section. On a counter click the listener is notified first, and only then are the
 * cost and count reread from the item and calculator, so changes the listener makes to the item
 * are shown. The modifier and note sections are cleared and rebuilt on every bind because holders
 * are reused for other items.
 */
package com.norneno.presentation.feature.basket.view

import android.animation.ValueAnimator
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.CartItem
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.settings.AppSettings
import com.norneno.domain.managers.BasketCalculator
import com.norneno.utils.ResourceUtils
import com.norneno.extensions.applyTextStyle
import com.norneno.extensions.hide
import com.norneno.utils.ViewUtils.bindView
import com.norneno.extensions.show
import com.norneno.presentation.animation.CostAnimator
import com.norneno.presentation.base.view.BaseTextView
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.feature.history.view.HistoryModifierView
import com.norneno.presentation.utils.DrawableFactory

class BasketItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val imageView by bindView<WebImageView>(itemView, R.id.basket_item_image)

    private val itemName by bindView<TextView>(itemView, R.id.basket_item_name)

    private val itemWeight by bindView<TextView>(itemView, R.id.basket_item_weight)

    private val itemModifiersTitle by bindView<TextView>(itemView, R.id.basket_item_modifier_title)

    private val itemModifiers by bindView<LinearLayout>(itemView, R.id.basket_item_modifier_group)

    private val countView by bindView<CounterView>(itemView, R.id.basket_item_count)

    private val costTextView by bindView<CostTextView>(itemView, R.id.basket_item_cost)

    private val notesGroup by bindView<ViewGroup>(itemView, R.id.basket_item_notes)

    private val context = itemView.context

    /**
     * Holds the running cost animation so a later update can cancel it; null until the first
     * animated update.
     */
    private var sumAnimator: ValueAnimator? = null

    /**
     * Set only in bind; a counter click before bind would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var cartItem: CartItem

    var listener: CartItemListener? = null
        /**
         * Only bind assigns the listener, so it always belongs to the item that was bound last.
         */
        private set

    private lateinit var sumManager: BasketCalculator

    init {
        // Installed once per holder and reads cartItem at click time, so it keeps working after
        // the holder is rebound to another item.
        countView.listener = object : CounterView.CounterListener {
            override fun onPlusClicked() {
                listener?.onItemIncreased(cartItem)
                updateCost(animate = true)
                updateCount()
            }

            override fun onMinusClicked() {
                listener?.onItemDecreased(cartItem)
                updateCost(animate = true)
                updateCount()
            }
        }
        // Set once here rather than in bind because it does not depend on the item.
        imageView.background = DrawableFactory.createShadowDrawable(context)
    }

    fun bind(cartItem: CartItem, listener: CartItemListener, sumManager: BasketCalculator) {
        this.cartItem = cartItem
        this.listener = listener
        this.sumManager = sumManager
        imageView.loadUrl(cartItem.image, false, scaleType = ImageView.ScaleType.CENTER_CROP)
        itemName.text = cartItem.name
        itemWeight.text = cartItem.chosenParameter.fullDescription
        updateCount()
        updateCost()
        updateModifiers()
        updateNotes()
    }

    private fun updateCount() {
        countView.count = cartItem.count
    }

    private fun updateCost(animate: Boolean = false) {
        // Cancels any running animation first so it cannot keep writing an older sum over the new
        // one.
        sumAnimator?.cancel()
        val sum = sumManager.calculateItemSum(cartItem)
        if (animate) {
            sumAnimator = CostAnimator.animateCost(costTextView, sum)
        } else {
            costTextView.setCost(sum)
        }
    }

    private fun updateModifiers() {
        // Clears views left from the item this holder showed before.
        itemModifiers.removeAllViews()
        val inflater = LayoutInflater.from(context)
        // Flattens modifiers across categories, treating a null list as empty, and keeps those
        // with count above zero; categories A (x count 2, y count 0) and B (null) give [x]. Null
        // categoryModifiers yields null, which the next check treats as empty.
        val modifiers = cartItem.chosenParameter.categoryModifiers?.flatMap { it.modifiers ?: emptyList() }?.filter { it.count > 0 }
        if (modifiers.isNullOrEmpty()) {
            itemModifiersTitle.hide()
            itemModifiers.hide()
        } else {
            itemModifiersTitle.show()
            itemModifiers.show()
            modifiers.forEachIndexed { index: Int, modifier: Modifier ->
                val view = inflater.inflate(R.layout.history_item_modifier, itemModifiers, false) as HistoryModifierView
                // The index is passed on so each row knows its position in the list.
                view.bind(index, modifier)
                itemModifiers.addView(view)
            }
            addSpacer(itemModifiers)
        }
    }

    private fun updateNotes() {
        val cartSettings = cartItem.cartSettings
        notesGroup.removeAllViews()
        // Notes are shown only when some cart setting is disabled or bonuses are restricted for the item
        if (!cartSettings.minimumSum || !cartSettings.discount || !cartSettings.freeDelivery || cartItem.bonuses?.accrual == false && AppSettings.isBonusesEnabled() || cartItem.bonuses?.withdraw == false && AppSettings.isBonusesEnabled()) {
            // The spacer and header note come first, followed by one note for each reason that
            // holds.
            addSpacer(notesGroup)
            notesGroup.addView(createNoteView(R.string.basket_item_node))
            if (!cartSettings.minimumSum) {
                notesGroup.addView(createNoteView(R.string.basket_item_minimum_sum))
            }
            if (!cartSettings.discount) {
                notesGroup.addView(createNoteView(R.string.basket_item_discount))
            }
            if (!cartSettings.freeDelivery) {
                notesGroup.addView(createNoteView(R.string.basket_item_free_delivery))
            }
            // A null bonuses object compares unequal to false, so it adds no note; both bonus
            // notes also need bonuses enabled app-wide.
            if (cartItem.bonuses?.accrual == false && AppSettings.isBonusesEnabled()) {
                notesGroup.addView(createNoteView(R.string.basket_item_no_bonus_accrual))
            }
            if (cartItem.bonuses?.withdraw == false && AppSettings.isBonusesEnabled()) {
                notesGroup.addView(createNoteView(R.string.basket_item_no_bonus_withdraw))
            }
        }
    }

    private fun addSpacer(group: ViewGroup) {
        val view = View(context)
        val size = context.resources.getDimensionPixelSize(R.dimen.padding_little)
        // One pixel wide; its height is the padding_little dimension, which gives only vertical
        // spacing.
        view.layoutParams = ViewGroup.LayoutParams(1, size)
        group.addView(view)
    }

    /**
     * Resolves the string resource, then delegates to the String overload.
     */
    private fun createNoteView(resId: Int) = createNoteView(ResourceUtils.getString(resId))

    private fun createNoteView(text: String): TextView {
        val view = BaseTextView(context)
        view.applyTextStyle(R.style.TextView_Regular_MainColorText_10)
        view.text = text
        return view
    }

    /**
     * Of these four callbacks, this holder calls only onItemIncreased and onItemDecreased.
     */
    interface CartItemListener {

        fun onItemIncreased(cartItem: CartItem)

        fun onItemDecreased(cartItem: CartItem)

        fun onSumChanged(sum: Double)

        fun onAnimationToggled(enabled: Boolean)

    }

}
