/*
 * Shows the basket footer: subtotal, delivery cost, discount, bonus payment, bonus accrual and a
 * pickup switch with its discount text. bind stores the cart and calculators and then calls
 * refreshAll, which recomputes every block from the current states of the pickup and bonus
 * switches. The switch listeners set in onFinishInflate call refreshAll again on each toggle.
 * Because refreshAll reads the lateinit fields, a toggle before bind would throw. Pickup changes
 * go to the pickup callback, and updateBonusView reports the bonus amount actually applied to the
 * bonus callback.
 */
package com.norneno.presentation.feature.basket.view

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ResourceUtils.getString
import com.norneno.utils.formatPrice
import com.norneno.utils.isFree
import com.norneno.extensions.bindView
import com.norneno.extensions.hide
import com.norneno.extensions.setVisible
import com.norneno.extensions.show
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.settings.AppSettings
import com.norneno.data.storage.AuthHolder
import com.norneno.data.dto.DiscountType
import com.norneno.data.dto.PickupMode
import com.norneno.data.dto.settings.isEnabled
import com.norneno.domain.Cart
import com.norneno.domain.helper.DeliveryContext
import com.norneno.domain.managers.DefaultPriceRule
import com.norneno.domain.managers.BasketCalculator
import com.norneno.presentation.animation.CostAnimator
import com.norneno.presentation.base.view.BaseSwitchCompat
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.feature.auth.activity.LoginActivity

class BasketFooterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Gets the new pickup state on each pickup toggle, and once more at the end of bind.
     */
    private var pickupListener: ((Boolean) -> Unit)? = null
    /**
     * Gets the bonus amount applied to the order, which is 0.0 whenever the bonus switch is off.
     */
    private var bonusesToPayListener: ((Double) -> Unit)? = null

    private val discountGroup by bindView<View>(R.id.footer_basket_discount_group)
    private val deliveryGroup by bindView<View>(R.id.footer_basket_delivery_group)
    private val pickupGroup by bindView<View>(R.id.footer_basket_pickup_group)

    private val deliveryCostTextView by bindView<CostTextView>(R.id.footer_basket_dost)
    private val sumTextView by bindView<CostTextView>(R.id.footer_basket_sum)
    private val bonusView by bindView<View>(R.id.footer_basket_bonus)
    private val bonusTextView by bindView<CostTextView>(R.id.footer_basket_bonus_text)
    private val bonusCheckBox by bindView<BaseSwitchCompat>(R.id.footer_basket_bonus_switch)
    private val totalTextView by bindView<CostTextView>(R.id.footer_basket_total)
    private val discountTextView by bindView<CostTextView>(R.id.footer_basket_discount)
    private val pickupSwitch by bindView<BaseSwitchCompat>(R.id.footer_basket_pickup_switch)
    private val pickupDiscountView by bindView<TextView>(R.id.footer_basket_pickup_discount)
    private val newBonusCountView by bindView<CostTextView>(R.id.footer_basket_new_bonus_count)
    private val newBonusRegistration by bindView<TextView>(R.id.footer_basket_registration)
    private val newBonusRegistrationView by bindView<View>(R.id.footer_basket_registration_view)

    /**
     * Both settings are read once, when the view is constructed, so later changes to them are not
     * picked up by this instance.
     */
    private val bonusesEnabled = AppSettings.isBonusesEnabled()
    private val bonusPaymentAllowed = AppSettings.isBonusPaymentAllowed()

    private lateinit var deliveryManager: DeliveryContext
    private lateinit var discountManager: DefaultPriceRule
    private lateinit var sumManager: BasketCalculator
    private lateinit var basket: Cart

    init {
        // Lets the groups animate when setVisible shows or hides them during refreshAll.
        layoutTransition = LayoutTransition()
    }

    /**
     * Computed again on each read, and its value depends on the pickup switch.
     */
    private val bonusToPay: Double
        get() = sumManager.getBonusToPay(basket, isPickupChecked)

    private val bonusesReturnFromOrder: Double
        get() = sumManager.getBonusesReturn(basket, isPickupChecked, if (bonusCheckBox.isChecked) bonusToPay else 0.0)

    private val isPickupChecked: Boolean
        get() = pickupSwitch.isChecked

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Passes a line break in as the format argument, so the registration prompt shows on two
        // lines.
        newBonusRegistration.text = String.format(getString(R.string.basket_register_for_bonuses), "\n")
        newBonusCountView.setStringPattern("%s " + AppDateSettings.getCurrency())
        // Keeps a literal "%s" in the pattern so that CostTextView can fill in the animated amount
        // later; the currency is filled in now.
        bonusTextView.setStringPattern(String.format(getString(R.string.basket_pay_bonuses), "%s", AppDateSettings.getCurrency()))

        // Recalculates first, so the callback is invoked after the footer already shows totals for
        // the new pickup state.
        pickupSwitch.setOnCheckedChangeListener { _, _ ->
            refreshAll()
            pickupListener?.invoke(pickupSwitch.isChecked)
        }

        bonusCheckBox.setOnCheckedChangeListener { _, _ ->
            refreshAll()
        }
    }

    /**
     * The fields are assigned before any switch is touched, because setting pickupSwitch below
     * fires its listener, and that listener reads them.
     */
    fun bind(basket: Cart, deliveryManager: DeliveryContext, sumManager: BasketCalculator, listener: ((Boolean) -> Unit), bonusesToPayListener: ((Double) -> Unit)) {
        this.deliveryManager = deliveryManager
        this.discountManager = DefaultPriceRule()
        this.sumManager = sumManager
        this.basket = basket
        this.pickupListener = listener
        this.bonusesToPayListener = bonusesToPayListener

        // In pickup-only mode the switch is forced on and locked. This fires the listener, which
        // runs refreshAll and the pickup callback once before the explicit calls below.
        if (AppSettings.getPickupMode() == PickupMode.PICKUP) {
            pickupSwitch.isChecked = true
            pickupSwitch.isEnabled = false
        }

        // The subtotal does not depend on either switch, so it is animated only here and not in
        // refreshAll.
        CostAnimator.animateCost(sumTextView, sumManager.getSum(basket))

        updatePickupDiscount()
        refreshAll()
        // Reports the final pickup state even when the switch did not change, so the caller always
        // gets an initial value.
        listener(isPickupChecked)
    }

    private fun refreshAll() {
        updateTotal()
        updateDelivery()
        updateDiscount()
        updateBonusView()
        updateBonusRegistration()
    }

    private fun updateTotal() {
        CostAnimator.animateCost(totalTextView, sumManager.getTotal(basket, isPickupChecked, if (bonusCheckBox.isChecked) bonusToPay else 0.0))
    }

    /**
     * Builds the pickup discount label from the regional settings. For example, a FIXED discount
     * of 100 from a sum of 500 formats the pattern with both prices. If fromSum is free, only the
     * amount is shown.
     */
    private fun updatePickupDiscount() {
        val pickupSettings = AppSettings.getRegionalSettings()?.pickupSettings
        pickupGroup.setVisible(pickupSettings.isEnabled)

        val discount = pickupSettings?.discount
        val discountType = discount?.type
        val discountAmount = discount?.amount
        val fromSum = discount?.fromSum
        val discountAmountText = when (discountType) {
            DiscountType.FIXED -> discountAmount?.let { formatPrice(it) }
            // A null amount would produce a "null%" string, but the check below requires a
            // non-null amount, so that text is never shown.
            DiscountType.PERCENT -> "${discountAmount?.let { formatPrice(it) }}%"
            else -> null
        }
        val totalSummation: String = if (discount?.isSummation == true) getString(R.string.basket_pickup_discount_summation) else getString(R.string.basket_pickup_discount_summation_not)

        // The label is shown only when the type, threshold and a non-free amount are all present;
        // otherwise it is hidden.
        if (discountType != null && (fromSum != null) && discountAmount != null && !discountAmount.isFree() && discountAmountText != null) {
            val discountText = getString(R.string.basket_discount)
            val discountPattern = getString(R.string.basket_pickup_discount_from)
            pickupDiscountView.show()
            val discountFrom = if (fromSum.isFree()) {
                discountAmountText
            } else {
                String.format(discountPattern, discountAmountText, formatPrice(fromSum))
            }
            pickupDiscountView.text = "$discountText $discountFrom. $totalSummation"
        } else {
            pickupDiscountView.hide()
        }
    }

    private fun updateDiscount() {
        val discount = discountManager.getDiscount(basket, sumManager, isPickupChecked)
        // The group is visible for any non-zero value, but the amount is only animated when it is
        // positive.
        discountGroup.setVisible(discount != 0.0)
        if (discount > 0) CostAnimator.animateCost(discountTextView, discount)
    }

    /**
     * Обновляет блок со стоимостью доставки.
     *
     * Если доставка недоступна или выбран самовывоз, блок скрывается, иначе он показывается и заполняется стоимостью доставки.
     */
    private fun updateDelivery() {

        // Pickup skips delivery entirely, so no delivery cost is computed for it.
        if (!deliveryManager.isDeliveryAvailable() || isPickupChecked) {
            deliveryGroup.setVisible(false)
            return
        }

        val sum = sumManager.getDeliveryCost(basket, isPickupChecked, if (bonusCheckBox.isChecked) bonusToPay else 0.0)
        deliveryGroup.setVisible(true)

        // если доставка бесплатная, то отображаем соотв строку
        if (sum.isFree()) {
            deliveryCostTextView.setText(R.string.general_free)
        } else {
            deliveryCostTextView.setCost(sum)
        }
    }

    private fun updateBonusView() {
        // Copies the getter once, so the calculator is asked a single time for this update.
        val bonusToPay = bonusToPay
        val bonusesToPayEnabled = bonusToPay > 0 && bonusesEnabled

        bonusView.setVisible(bonusesToPayEnabled)

        // Fires on every refresh, even while the bonus row is hidden, so the caller always stays
        // in sync with the switch.
        bonusesToPayListener?.invoke(if (bonusCheckBox.isChecked) bonusToPay else 0.0)

        if (bonusesToPayEnabled) {
            CostAnimator.animateCost(bonusTextView, bonusToPay)
        }
    }

    private fun updateBonusRegistration() {
        // This is false only when the bonus switch is on and bonus payment is not allowed; in that
        // case the accrual block is hidden.
        val allowByPayMode = !(bonusCheckBox.isChecked && !bonusPaymentAllowed)
        val showRegistration = bonusesEnabled && allowByPayMode && bonusesReturnFromOrder > 0.0
        newBonusRegistrationView.setVisible(showRegistration)

        if (!showRegistration) return

        val isAuthorized = AuthHolder.isAuthorized()

        // Authorized users see the accrual amount without the registration prompt.
        newBonusRegistration.setVisible(!isAuthorized)

        if (!isAuthorized) {
            newBonusRegistrationView.setOnClickListener { LoginActivity.start(context) }
        } else {
            // Clears a login handler left over from an earlier refresh made while the user was
            // unauthorized.
            newBonusRegistrationView.setOnClickListener(null)
        }

        // Reads the getter again, so the accrual is recalculated with the current switch states.
        CostAnimator.animateCost(newBonusCountView, bonusesReturnFromOrder)
    }

}
