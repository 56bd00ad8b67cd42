/*
 * Fills the order details screen. showOrder gets titled sections from OrderPickupFormatter and
 * appends one TitleListView per section to infoGroup, in the map's iteration order. The basket
 * section is followed by cart item rows and a summary list. The history-operation section is
 * followed by one HistoryActionsView per action. showOrder only appends to infoGroup and never
 * removes anything. The loading methods switch between the progress view and the scrolling content
 * together with the reorder button.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.DiscountType
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.history.OrderAction
import com.norneno.data.dto.history.OrderStatus
import com.norneno.data.dto.history.OrderTitleModel
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.settings.ThemeSettings
import com.norneno.domain.price.PriceFormatter
import com.norneno.domain.helpers.OrderStatusHelper
import com.norneno.extensions.bindView
import com.norneno.utils.formatPrice
import com.norneno.extensions.getIconResId
import com.norneno.utils.ResourceUtils.getString
import com.norneno.utils.ViewUtils.hide
import com.norneno.utils.CollectionUtils.isEmpty
import com.norneno.utils.ViewUtils.show
import com.norneno.utils.showDialog
import com.norneno.presentation.base.dialog.positiveButton
import com.norneno.presentation.base.view.IProgress
import com.norneno.presentation.base.view.titlelist.TitleListItem
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.history.formatters.OrderPickupFormatter

class HistoryDetailsViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), HistoryOrderView {

    private val progressView: IProgress by bindView(R.id.progress_view)
    private val mainGroup: ScrollView by bindView(R.id.history_details_group)
    private val infoGroup: LinearLayout by bindView(R.id.history_details_info_group)
    private val reorderView: View by bindView(R.id.history_details_reorder)

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    override fun showOrder(order: Order) {
        addTitleSections(OrderPickupFormatter.buildSections(context, order), order)
    }

    /**
     * A section is matched by comparing its title with the resolved BASKET and HISTORY_OPERATION
     * descriptions. A title whose text differs gets no extra rows.
     */
    private fun addTitleSections(titleSections: Map<String, List<TitleListItem>>, order: Order) {
        val basketTitle = getString(PersonalFields.BASKET.getDescription())
        val actionsTitle = getString(PersonalFields.HISTORY_OPERATION.getDescription())

        // addView appends, so a section's extra rows land directly under its own TitleListView and
        // before the next section.
        titleSections.entries.forEach { (title, items) ->
            val titleListView = TitleListView(context)
            titleListView.setTitleAndItems(title, items)
            infoGroup.addView(titleListView)

            when (title) {
                basketTitle -> addBasketItems(order)
                actionsTitle -> addActions(order.actions, titleListView)
            }
        }
    }

    /**
     * Rows are inflated without being attached so they get infoGroup's layout params, and are then
     * added in cart order.
     */
    private fun addBasketItems(order: Order) {
        order.cartOrder.items.forEach {
            val itemView = layoutInflater.inflate(R.layout.list_item_basket, infoGroup, false)
            CartItemViewHolder(itemView).bind(it)
            infoGroup.addView(itemView)
        }
        // The summary is added even when the cart has no items.
        addOrderSummary(order)
    }

    private fun addOrderSummary(order: Order) {
        // spacer between the basket items and the summary
        val separatorView = View(context)
        val height = context.resources.getDimensionPixelSize(R.dimen.spacing_normal)
        // A zero-width view whose height is spacing_normal, used only as a vertical gap.
        separatorView.layoutParams = LinearLayout.LayoutParams(0, height)
        infoGroup.addView(separatorView)

        val titleListView = TitleListView(context)
        val titleModels = arrayListOf<OrderTitleModel>()
        val orderDiscount = order.cartOrder.discount

        // A null or non-positive discount adds no row. For example, 10 is shown through the
        // discount_format string.
        if (orderDiscount != null && orderDiscount > 0) {
            titleModels.add(OrderTitleModel(
                TextDataModelName.ORDER_DISCOUNT,
                R.drawable.ic_discount,
                getString(TextDataModelName.ORDER_DISCOUNT.hintResId),
                getString(R.string.discount_format).format(orderDiscount)))
        }

        val discountPickup = order.cartOrder.discountPickup
        if (discountPickup != null && discountPickup.isNotEmpty()) {
            val pickupValue = when (order.cartOrder.discountType) {
                DiscountType.PERCENT -> getString(R.string.discount_format).format(order.cartOrder.discountPickup)
                else -> PriceFormatter.getInstance().formatPrice(discountPickup.toDouble())
            }
            titleModels.add(
                OrderTitleModel(
                    TextDataModelName.ORDER_DISCOUNT_PICKUP,
                    R.drawable.ic_discount,
                    getString(TextDataModelName.ORDER_DISCOUNT_PICKUP.hintResId),
                    pickupValue
                )
            )
        }

        // The total row is always present. The final row order is discount, pickup discount,
        // total, accrual, withdraw.
        val orderAmount = PriceFormatter.getInstance().formatPrice(order.total)
        titleModels.add(OrderTitleModel(
            TextDataModelName.ORDER_TOTAL,
            R.drawable.ic_wallet,
            getString(TextDataModelName.ORDER_TOTAL.hintResId),
            orderAmount))

        // The status is computed once and picks the label for both bonus rows: STATUS_NOT and
        // STATUS_CANCELED have their own wording, and every other status uses the default string.
        val orderStatus = OrderStatusHelper.getOrderStatus(order)
        // A missing bonuses, accrual or sum gives 0.0, so no accrual row is added.
        val accrual = order.cartOrder.bonuses?.accrual?.sum ?: 0.0
        if (accrual > 0.0) {
            val resId = when (orderStatus) {
                OrderStatus.STATUS_NOT -> R.string.history_details_bonuses_accrual_status_not
                OrderStatus.STATUS_CANCELED -> R.string.history_details_bonuses_accrual_status_canceled
                else -> R.string.history_details_bonuses_accrual
            }
            val accrualTitle = getString(resId)
            val accrualValue = formatPrice(accrual)
            titleModels.add(OrderTitleModel(TextDataModelName.ORDER_BONUSES_ACCRUAL, R.drawable.ic_bonuses, accrualTitle, accrualValue))
        }
        // Withdrawal follows the same rule: absent or zero means no row.
        val withdraw = order.cartOrder.bonuses?.withdraw?.sum ?: 0.0
        if (withdraw > 0.0) {
            val resId = when (orderStatus) {
                OrderStatus.STATUS_NOT -> R.string.history_details_bonuses_withdraw_status_not
                OrderStatus.STATUS_CANCELED -> R.string.history_details_bonuses_withdraw_status_canceled
                else -> R.string.history_details_bonuses_withdraw
            }
            val withdrawTitle = getString(resId)
            val withdrawValue = formatPrice(withdraw)
            titleModels.add(OrderTitleModel(TextDataModelName.ORDER_BONUSES_WITHDRAW, R.drawable.ic_bonuses, withdrawTitle, withdrawValue))
        }

        titleListView.setTitleAndItems(null, titleModels)
        infoGroup.addView(titleListView)
    }

    /**
     * The view passed in is the section's TitleListView. It is hidden when isEmpty reports no
     * actions, so no empty header is left.
     */
    private fun addActions(actions: List<OrderAction>?, view: View) {
        // no actions: hide the empty section header
        if (isEmpty(actions)) {
            hide(view)
            return
        }

        // The icon is resolved once from the current theme and shared by every action row.
        val iconResId = getIconResId(ThemeSettings.getThemeId())
        actions?.forEach {
            // The cast requires the layout's root to be a HistoryActionsView, otherwise it throws
            // ClassCastException.
            val actionView = layoutInflater.inflate(R.layout.history_actions_view, infoGroup, false) as HistoryActionsView
            actionView.bindAction(it, iconResId)
            infoGroup.addView(actionView)
        }
    }

    /**
     * Each call replaces the previous click listener on the reorder view.
     */
    override fun setRepeatClick(action: () -> Unit) {
        reorderView.setOnClickListener { action() }
    }

    /**
     * The reorder button is hidden along with the content while loading.
     */
    override fun showLoading() {
        progressView.showLoading()
        hide(mainGroup)
        hide(reorderView)
    }

    /**
     * Content and reorder button are shown regardless of whether an order was shown.
     */
    override fun hideLoading() {
        progressView.hideLoading()
        show(mainGroup)
        show(reorderView)
    }

    /**
     * The dialog has a single close button whose handler does nothing extra.
     */
    override fun showMessage(messageRes: Int) {
        context.showDialog(getString(messageRes)) {
            positiveButton(R.string.general_close) {}
        }
    }

}
