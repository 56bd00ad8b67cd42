/*
 * Builds the order form from the regional settings, checks it and sends OrderCreateCommand.
 * onCreate reads the pickup flag and bonuses from the intent, builds a DeliveryContext from the
 * saved city, district and delivery info, and takes the first payment as the default. buildForm
 * creates one TitleListView per non-empty section, and rows and setRowValue scan all of them by
 * model name. The pickup point, payment and pre-order time are held in fields here and only shown
 * in rows. A created order goes either to WebPaymentActivity, handled in onActivityResult, or
 * straight to finishPlaced.
 */
package com.norneno.presentation.feature.personalinfo.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.TextData
import com.norneno.data.dto.payment.Payment
import com.norneno.data.dto.payment.PaymentType
import com.norneno.data.dto.payment.UrlBack
import com.norneno.data.dto.settings.getMaximumTimeDays
import com.norneno.data.dto.settings.getMinimumTimeMinutes
import com.norneno.data.dto.settings.isEnable
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.settings.AppSettings
import com.norneno.data.ws.response.OrderCreateResponse
import com.norneno.domain.Cart
import com.norneno.domain.async.callback.AsyncCommandTask
import com.norneno.domain.command.OrderCreateCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.helper.DeliveryContext
import com.norneno.domain.helpers.PersonalInfoMapper
import com.norneno.domain.managers.BasketCalculator
import com.norneno.domain.managers.DefaultPriceRule
import com.norneno.domain.utility.CalendarFactory
import com.norneno.domain.utility.DateFormatter
import com.norneno.extensions.setVisible
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.dialog.positiveButton
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleListItem
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.wheelPicker.DateWheelPicker
import com.norneno.presentation.base.view.wheelPicker.TimeWheelPicker
import com.norneno.presentation.feature.personalinfo.adapter.PaymentAdapter
import com.norneno.presentation.feature.personalinfo.adapter.PickupAddressAdapter
import com.norneno.presentation.feature.webpayment.activity.WebPaymentActivity
import com.norneno.utils.formatPrice
import com.norneno.utils.showDialog
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The order form, started by the basket for result: the fields the regional settings ask for,
 * grouped by PersonalFields, the delivery address or the pickup point, the payment method with
 * "change from" for cash, and the "prepare for" time when pre-orders are on. It checks the form,
 * creates the order and, for online payment, opens the payment page; RESULT_OK means an order was
 * placed (the basket is then emptied).
 */
class PersonalInfoActivity : BaseActivity() {

    /**
     * Set by appComponent.inject; read for the minimum sum and the order items, and cleared once
     * the order is placed.
     */
    @Inject
    lateinit var basket: Cart

    /**
     * Every TitleListView of the form in display order; rows, setRowValue and updateChangeRow
     * search across all of them.
     */
    private val lists = mutableListOf<TitleListView>()
    private val pickupAdapter = PickupAddressAdapter()
    /**
     * Day.month hours:minutes, used to show the chosen pre-order time in its row.
     */
    private val dateFormat by lazy { DateFormatter("dd.MM HH:mm") }

    private lateinit var deliveryContext: DeliveryContext
    private var isPickup = false
    /**
     * Passed unchanged into the order command.
     */
    private var bonuses = 0.0
    private var payments: List<Payment> = emptyList()
    /**
     * Null only when the regional settings list no payments, in which case sendOrder does nothing.
     */
    private var payment: Payment? = null
    private var pickupAddress: PickupAddress? = null
    /**
     * Stays null until the picker's OK button; while null, the pickup opening check applies and no
     * pre-order window is checked.
     */
    private var preOrderDate: Date? = null

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_info)
        val toolbar = findViewById<Toolbar>(R.id.personal_info_toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        isPickup = intent.getBooleanExtra(EXTRA_PICKUP, false)
        bonuses = intent.getDoubleExtra(EXTRA_BONUSES, 0.0)
        // The basket only opens the form once a district is chosen.
        deliveryContext = DeliveryContext(AppDateSettings.savedCity!!, AppDateSettings.savedDistrict!!, AppDateSettings.deliveryInfo!!)
        payments = AppSettings.getRegionalSettings()?.payments.orEmpty()
        // The first listed method is the default until the spinner reports a choice.
        payment = payments.firstOrNull()
        buildForm(findViewById(R.id.personal_info_fields))
        findViewById<View>(R.id.personal_info_send).setOnClickListener { if (validate()) sendOrder() }
    }

    private fun buildForm(container: LinearLayout) {
        // Seeding the keys from SECTIONS fixes the section order; any other group the settings use
        // is appended after them in first-seen order.
        val groups = linkedMapOf<PersonalFields, MutableList<TitleListItem>>()
        SECTIONS.forEach { groups[it] = mutableListOf() }
        // Fields with no group go to ADDITIONAL, and fields PersonalInfoMapper maps to null are
        // dropped.
        AppSettings.getRegionalSettings()?.fields.orEmpty().forEach { field ->
            val group = field.group ?: PersonalFields.ADDITIONAL
            // A pickup order has no delivery address.
            if (isPickup && group == PersonalFields.ADDRESS) return@forEach
            PersonalInfoMapper.map(field)?.let { groups.getOrPut(group) { mutableListOf() } += it }
        }
        // The payment type and change rows are always appended to PREPAYMENT, after any configured
        // fields.
        groups.getValue(PersonalFields.PREPAYMENT) += listOfNotNull(
            PersonalInfoMapper.map(TextData(TextDataModelName.PAYMENT_TYPE.name, true, PersonalFields.PREPAYMENT)),
            PersonalInfoMapper.map(TextData(TextDataModelName.CHANGE.name, false, PersonalFields.PREPAYMENT, CHANGE_LENGTH))
        )
        if (AppSettings.getRegionalSettings()?.preOrderSettings.isEnable()) {
            groups.getValue(PersonalFields.ADDITIONAL) +=
                listOfNotNull(PersonalInfoMapper.map(TextData(TextDataModelName.PRE_ORDER_PREPARE_FOR.name, false, PersonalFields.ADDITIONAL)))
        }
        // For a pickup order the ADDRESS section, which always exists because it is seeded, is
        // replaced by the pickup row and the pickup point list.
        groups.forEach { (group, items) ->
            if (group == PersonalFields.ADDRESS && isPickup) {
                container.addView(createList(getString(R.string.personal_info_address_pickup),
                    listOfNotNull(PersonalInfoMapper.map(TextData(TextDataModelName.PICKUP.name, true, PersonalFields.ADDRESS))), container))
                container.addView(createPickupList())
                return@forEach
            }
            // Sections without items are left out.
            if (items.isEmpty()) return@forEach
            // The section's description depends on whether the RECIPIENT section has no items.
            val title = getString(group.getDescription(contact = groups[PersonalFields.RECIPIENT].isNullOrEmpty()))
            container.addView(createList(title, items, container))
        }
        // Applies the default payment's cash rule to the change row, which exists only once the
        // lists are built.
        updateChangeRow()
    }

    private fun createList(title: String, items: List<TitleListItem>, container: View): TitleListView {
        val list = TitleListView(this)
        // Only the payment type row gets a spinner adapter and selection listener, and only the
        // pre-order row reacts to clicks.
        list.adapterCreator = { name -> if (name == TextDataModelName.PAYMENT_TYPE) PaymentAdapter(this, payments) else null }
        list.spinnerListenerCreator = { name -> if (name == TextDataModelName.PAYMENT_TYPE) PaymentSelectionListener() else null }
        list.clickListener = { name -> if (name == TextDataModelName.PRE_ORDER_PREPARE_FOR) showPreOrderPicker() }
        list.setTitleAndItems(title, items, container)
        lists += list
        return list
    }

    private fun createPickupList(): RecyclerView {
        val recycler = RecyclerView(this)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.isNestedScrollingEnabled = false
        pickupAdapter.setLoadingEnabled(false)
        pickupAdapter.scheduler = deliveryContext
        pickupAdapter.setItems(AppDateSettings.savedCity?.pickupAddresses.orEmpty())
        // The chosen point is stored for validation and sending, and its address is shown in the
        // pickup row.
        pickupAdapter.setOnAddressClickListener { address ->
            pickupAddress = address
            setRowValue(TextDataModelName.PICKUP, address.getShowingPickupAddress())
        }
        recycler.adapter = pickupAdapter
        return recycler
    }

    private inner class PaymentSelectionListener : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // getOrNull leaves payment null for a position outside the list.
            payment = payments.getOrNull(position)
            updateChangeRow()
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /** "Change from" is asked only for cash. */
    private fun updateChangeRow() {
        // Hidden rows are skipped by both validation and sending, so a non-cash order sends no
        // change value.
        rows().firstOrNull { it.first.modelName == TextDataModelName.CHANGE }?.second?.itemView?.setVisible(payment?.isCash() == true)
    }

    /**
     * Pairs of list item and row holder, taken from all lists.
     */
    private fun rows() = lists.flatMap { list -> list.views.entries.map { it.key to it.value } }

    private fun setRowValue(name: TextDataModelName, value: String) = lists.forEach { it.setItemValue(name, value) }

    /**
     * The "prepare for" time: from now plus the minimum minutes to the maximum days ahead, in
     * five-minute steps.
     */
    private fun showPreOrderPicker() {
        val settings = AppSettings.getRegionalSettings()?.preOrderSettings
        // Example: a 60-minute minimum and a 7-day maximum at 12:00 give a range from 13:00 today
        // to 12:00 seven days later.
        val first = CalendarFactory.getInstance().apply { add(Calendar.MINUTE, settings.getMinimumTimeMinutes(isPickup)) }
        val last = CalendarFactory.getInstance().apply { add(Calendar.DATE, settings.getMaximumTimeDays(isPickup)) }
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_pre_order, null)
        val datePicker = view.findViewById<DateWheelPicker>(R.id.pre_order_date)
        val timePicker = view.findViewById<TimeWheelPicker>(R.id.pre_order_time)
        datePicker.setMinDate(first.timeInMillis, false)
        datePicker.setMaxDate(last.timeInMillis)
        datePicker.dateListener = { year, month, day -> setPickerDay(timePicker, year, month, day, first) }
        datePicker.setDate(first, true)
        AlertDialog.Builder(this)
            .setView(view)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val date = datePicker.getDate() ?: return@setPositiveButton
                val time = timePicker.getTime() ?: return@setPositiveButton
                // Seconds are zeroed so the stored time matches the picked slot.
                val chosen = CalendarFactory.getInstance().apply { set(date.year, date.month, date.day, time.hours, time.minutes, 0) }
                preOrderDate = chosen.time
                setRowValue(TextDataModelName.PRE_ORDER_PREPARE_FOR, dateFormat.format(chosen.time))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** The day's slots: from the first allowed time on its day, otherwise from midnight, to 23:55. */
    private fun setPickerDay(timePicker: TimeWheelPicker, year: Int, month: Int, day: Int, first: Calendar) {
        val midnight = CalendarFactory.getInstance().apply { set(year, month, day, 0, 0, 0); set(Calendar.MILLISECOND, 0) }
        // Compares the year and day of year of the first allowed time with the picked day.
        val isFirstDay = first.get(Calendar.YEAR) == year && first.get(Calendar.DAY_OF_YEAR) == midnight.get(Calendar.DAY_OF_YEAR)
        timePicker.setStartMillis(midnight.timeInMillis + TimeUnit.DAYS.toMillis(1), false)
        timePicker.setEndMillis(if (isFirstDay) first.timeInMillis else midnight.timeInMillis, false)
        timePicker.setReferenceCalendar(midnight)
    }

    /**
     * Required fields first (each empty one is marked on its field), then the pickup point, the
     * minimum sum and the pre-order window (each in a dialog).
     */
    private fun validate(): Boolean {
        var valid = true
        // Only visible required edit rows count. Every blank one is marked on its field before
        // validate returns.
        rows().filter { (item, holder) ->
            item.requiredModel() && item.inputViewType == InputType.EDIT && holder.itemView.visibility == View.VISIBLE && holder.getValue().isBlank()
        }.forEach { (_, holder) ->
            holder.textView.setErrorTextResId(R.string.personal_info_required)
            valid = false
        }
        // The dialog checks run only once every required field is filled.
        if (!valid) return false

        val address = pickupAddress
        if (isPickup && address == null) return fail(getString(R.string.personal_info_choose_pickup))
        // Without a pre-order time, a pickup point that deliveryContext.isOpened reports closed is
        // refused.
        if (address != null && isPickup && preOrderDate == null && !deliveryContext.isOpened(address)) {
            return fail(getString(R.string.personal_info_pickup_closed))
        }

        // Pickup uses the pickup settings' minSum, or 0 when it is missing; delivery uses the
        // delivery context's minimum.
        val minimum = if (isPickup) AppSettings.getRegionalSettings()?.pickupSettings?.minSum ?: 0.0 else deliveryContext.minOrderSum()
        val calculator = BasketCalculator(deliveryContext, DefaultPriceRule())
        // Only items whose cartSettings.minimumSum is true count toward the minimum.
        val sum = basket.getItems().filter { it.cartSettings.minimumSum }.sumOf { calculator.calculateItemSum(it) }
        if (sum < minimum) return fail(String.format(getString(R.string.personal_info_minimum_sum), formatPrice(minimum)))

        preOrderDate?.let { date ->
            val settings = AppSettings.getRegionalSettings()?.preOrderSettings
            val now = System.currentTimeMillis()
            // The lower bound is one picker step before the minimum lead time. Example: a
            // 60-minute minimum gives now + 55 minutes, and the upper bound is now plus the
            // maximum days.
            val from = now + TimeUnit.MINUTES.toMillis(settings.getMinimumTimeMinutes(isPickup).toLong()) - TimeUnit.MINUTES.toMillis(PICKER_STEP_MINUTES)
            val to = now + TimeUnit.DAYS.toMillis(settings.getMaximumTimeDays(isPickup).toLong())
            if (date.time < from || date.time > to) return fail(getString(R.string.personal_info_pre_order_window))
        }
        return true
    }

    /**
     * Shows the message with an OK button and returns false, so validate can return its result
     * directly.
     */
    private fun fail(message: String): Boolean {
        showDialog(message) { positiveButton {} }
        return false
    }

    private fun sendOrder() {
        val payment = payment ?: return
        // Only visible edit rows with a non-blank value are sent, keyed by model name; payment,
        // pickup point and pre-order time reach the command through their own fields.
        val fields = rows()
            .filter { (item, holder) -> item.inputViewType == InputType.EDIT && holder.itemView.visibility == View.VISIBLE }
            .associate { (item, holder) -> item.modelName to holder.getValue() }
            .filterValues { it.isNotBlank() }
        val command = OrderCreateCommand(this, AppDateSettings.savedCity!!.id, AppDateSettings.savedDistrict!!.id, basket.getItems(),
            fields, isPickup, pickupAddress?.id, payment.id, bonuses, preOrderDate)
        val callback = AsyncCommandTask<OrderCreateResponse>(this)
        callback.setShowError(true)
        callback.onSuccess { response -> onOrderCreated(response, payment) }
        norneNoController.execute(command, callback)
    }

    private fun onOrderCreated(response: OrderCreateResponse, payment: Payment) {
        val d3s = response.d3s
        val transactionId = response.transactionId
        // A 3-D Secure response opens first. Otherwise an online method with a transaction id
        // opens the payment URL, using an empty UrlBack when the method has none. Any other
        // response counts as placed.
        when {
            d3s != null -> WebPaymentActivity.startWith3ds(this, d3s, PAYMENT_REQUEST_CODE)
            payment.type == PaymentType.ONLINE && transactionId != null ->
                WebPaymentActivity.startWithUrl(this, transactionId, payment.urlBack ?: UrlBack(null, null), PAYMENT_REQUEST_CODE)
            else -> finishPlaced()
        }
    }

    private fun finishPlaced() {
        // The basket is emptied only here, once the order is placed or paid.
        basket.clear()
        finishWithResultOk()
    }

    /** The payment page's outcome: paid places the order; failed or left is reported and the form stays. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes go to the base class.
        if (requestCode != PAYMENT_REQUEST_CODE) return super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            // The basket is cleared and the form closed only when the success dialog's button is
            // pressed.
            RESULT_OK -> showDialog(R.string.payment_success) { positiveButton { finishPlaced() } }
            PAYMENT_FAILED -> showDialog(R.string.payment_fail) { positiveButton {} }
            else -> showDialog(R.string.payment_cancelled) { positiveButton {} }
        }
    }

    companion object {
        private const val EXTRA_PICKUP = "EXTRA_PICKUP"
        private const val EXTRA_BONUSES = "EXTRA_BONUSES"
        /**
         * Request code for WebPaymentActivity, checked in onActivityResult.
         */
        const val PAYMENT_REQUEST_CODE = 3
        /** WebPaymentActivity's result for a failed payment (finishWithCode14). */
        const val PAYMENT_FAILED = 14
        private const val CHANGE_LENGTH = 10
        /**
         * Picker step, used as the slack on the pre-order lower bound in validate.
         */
        private const val PICKER_STEP_MINUTES = 5L
        /**
         * The order in which the form's sections appear.
         */
        private val SECTIONS = listOf(PersonalFields.SENDER, PersonalFields.RECIPIENT, PersonalFields.ADDRESS,
            PersonalFields.PREPAYMENT, PersonalFields.ADDITIONAL)

        /**
         * Sets the two extras onCreate reads; bonuses goes into the order command unchanged.
         */
        fun newIntent(context: Context, isPickup: Boolean, bonuses: Double): Intent =
            Intent(context, PersonalInfoActivity::class.java)
                .putExtra(EXTRA_PICKUP, isPickup)
                .putExtra(EXTRA_BONUSES, bonuses)
    }
}
