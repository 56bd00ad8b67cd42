/*
 * Shows a client's profile as a list of rows and lets the user edit the name and birthday in
 * place. showClient rebuilds the rows through populateFields and buildFields, then picks out the
 * name and birthday inputs and records their starting values. The menu item given to
 * onMenuItemSelected toggles between view and edit mode through setState. Leaving edit mode checks
 * the name and calls the save listener only when a value differs from the remembered one. Birthday
 * changes go through a lazily built date picker dialog, while progress, refresh and logout are
 * passed to listeners set by the caller.
 */
package com.norneno.presentation.feature.user.view

import android.content.Context
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.Client
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.settings.AppSettings
import com.norneno.presentation.base.dialog.positiveButton
import com.norneno.presentation.base.dialog.negativeButton
import com.norneno.presentation.base.view.TextInputView2
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleListItem
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.wheelPicker.CustomDateTimePicker
import com.norneno.presentation.feature.address.activity.AddressListActivity
import com.norneno.presentation.feature.bonus.activity.BonusesActivity
import com.norneno.presentation.feature.user.model.UserField
import com.norneno.presentation.utils.CodeMaskHelper
import com.norneno.utils.ContextUtils
import com.norneno.utils.ResourceUtils
import com.norneno.utils.ViewUtils
import com.norneno.utils.createDialog
import com.norneno.utils.formatPrice
import com.norneno.utils.showDialog
import android.support.v4.widget.SwipeRefreshLayout
import android.view.ViewGroup
import android.widget.TextView
import java.util.ArrayList
import java.util.Calendar

class UserViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle), UserView {

    /**
     * Only setState changes this, and it also updates the menu icon and the input modes to match.
     */
    private var state: ViewState = ViewState.NONE
    /**
     * Set in populateFields by matching row model names; until a client is shown these stay null,
     * so the safe calls in setState do nothing.
     */
    private var nameView: TextInputView2? = null
    private var birthdayView: TextInputView2? = null
    private var menuItem: MenuItem? = null
    /**
     * Called with the entered name and editedBirthday; the birthday is null when the client never
     * had one and none was picked.
     */
    private var saveListener: ((String, String?) -> Unit)? = null

    private var client: Client? = null
    /**
     * The original values are what the edited ones are compared against to decide whether saving
     * is needed.
     */
    private var originalName: String? = null
    private var originalBirthday: String? = null
    /**
     * Holds the picker's raw date, not the formatted text shown in the field.
     */
    private var editedBirthday: String? = null

    private val datePicker: CustomDateTimePicker

    private val userButton by lazy { findViewById<TextView>(R.id.userButton) }
    private val userRefresh by lazy { findViewById<SwipeRefreshLayout>(R.id.userRefresh) }
    private val userProgressView by lazy { findViewById<View>(R.id.userProgressView) }
    private val userFields by lazy { findViewById<ViewGroup>(R.id.userFields) }

    private var logoutListener: (() -> Unit)? = null

    /**
     * Built on first show and reused afterwards with the same picker view. Confirming writes the
     * formatted date into the field for display and the raw date into editedBirthday.
     */
    private val dateTimeDialog: AlertDialog by lazy {
        context.createDialog(message = ResourceUtils.getString(R.string.general_error_birthday), view = datePicker) {
            positiveButton { datePicker.getFormattedDate().let {
                birthdayView?.setText(it)
                editedBirthday = datePicker.getDate() }
            }
        }
    }

    private enum class ViewState {
        NONE, EDIT
    }

    init {
        datePicker = CustomDateTimePicker(context)
        // The latest selectable year is eleven years before the current one, e.g. a current year
        // of Y allows at most Y - 11.
        datePicker.maxYear = Calendar.getInstance().get(Calendar.YEAR) - 11
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        userButton.text = ResourceUtils.getString(R.string.general_logout)
        userButton.setOnClickListener { logoutListener?.invoke() }

        userRefresh.setColorSchemeColors(ContextUtils.getAccentColor(context))
    }

    /**
     * Stores the item, installs the toggle handler and then resets to view mode, so the pencil
     * icon is shown first.
     */
    override fun onMenuItemSelected(item: MenuItem?) {
        menuItem = item
        item?.setOnMenuItemClickListener {
            if (state == ViewState.EDIT) {
                val name = nameView?.getTextValue()
                val birthday = editedBirthday

                // An empty name shows an error and returns early without toggling, so the view
                // stays in edit mode.
                if (name.isNullOrEmpty()) {
                    context.showDialog(R.string.auth_error_empty_name) {
                        positiveButton {}
                    }
                    return@setOnMenuItemClickListener true
                }

                // Nothing is sent when both values match the remembered ones; the view just
                // returns to view mode.
                if (name != originalName || birthday != originalBirthday) {
                    saveListener?.invoke(name, birthday)
                }
            }

            // Runs on both entering and leaving edit mode.
            ViewUtils.hideKeyboard(this)

            // Toggles even after a save, so the fields keep the edited text until
            // restoreSavedValues or a reload replaces it.
            toggleState()
            true
        }
        setState(ViewState.NONE)
    }

    private fun toggleState() {
        setState(if (state == ViewState.NONE) ViewState.EDIT else ViewState.NONE)
    }

    private fun setState(newState: ViewState) {
        state = newState

        when (state) {
            ViewState.NONE -> {
                menuItem?.icon = ContextUtils.getDrawable(context, R.drawable.ic_pencil)
                nameView?.setInputViewType(InputType.TEXT)
                birthdayView?.setInputViewType(InputType.TEXT)
                // Removes the click listener so tapping the birthday opens no dialog in view mode.
                birthdayView?.setClickListener(null)
            }
            ViewState.EDIT -> {
                nameView?.setInputViewType(InputType.EDIT)
                birthdayView?.setInputViewType(InputType.CLICK)
                menuItem?.icon = ContextUtils.getDrawable(context, R.drawable.ic_done)
                birthdayView?.setClickListener(View.OnClickListener { dateTimeDialog.show() })
            }
        }
    }

    /**
     * A null client leaves the rows empty, and the picker keeps its previous date when the client
     * has none.
     */
    override fun showClient(client: Client?) {
        this.client = client

        populateFields(client)

        client?.dateOfBirth?.let {
            datePicker.setDate(it)
        }
    }

    override fun setOnSaveListener(listener: (String, String?) -> Unit) {
        saveListener = listener
    }

    override fun setOnRefreshListener(listener: () -> Unit) {
        userRefresh.setOnRefreshListener { listener.invoke() }
    }

    override fun setOnLogoutListener(listener: () -> Unit) {
        logoutListener = listener
    }

    // Remembers the current name and birthday as the saved values
    override fun rememberSavedValues() {
        // The birthday comes from editedBirthday rather than the field, because the field only
        // holds display text.
        originalName = nameView?.getTextValue()
        originalBirthday = editedBirthday
    }

    // Puts the saved name and birthday back into the fields
    override fun restoreSavedValues() {
        nameView?.setText(originalName.orEmpty())
        // Turns the stored value back into display text; editedBirthday is not reset here.
        birthdayView?.setText(datePicker.formatServerDate(originalBirthday))
    }

    override fun showProgress() {
        // Keeps the overlay spinner hidden while pull-to-refresh already shows its own indicator.
        if (!userRefresh.isRefreshing) {
            ViewUtils.show(userProgressView)
        }
    }

    override fun hideProgress() {
        if (userRefresh.isRefreshing) {
            userRefresh.isRefreshing = false
        }
        ViewUtils.hide(userProgressView)
    }

    private fun populateFields(client: Client?) {
        // Old rows are dropped before rebuilding, so each call shows exactly one list.
        userFields.removeAllViews()

        if (client != null) {
            val view = TitleListView(context)
            view.setTitleAndItems(null, buildFields(client))
            // The rows show their values as text, which edit mode then takes into the editor.
            view.getInputViews().forEach { (item, input) -> input.setText((item as UserField).value.orEmpty(), false) }

            userFields.addView(view)

            // A lookup by model name; it yields null when buildFields added no such row.
            nameView = view.getInputViews().entries.find { it.key.modelName == TextDataModelName.CLIENT_NAME }?.value
            birthdayView = view.getInputViews().entries.find { it.key.modelName == TextDataModelName.CLIENT_BIRTHDAY }?.value
            // The new rows take the current mode, so a reload in edit mode stays editable.
            setState(state)

            // Reloading resets both remembered and edited values from the client, discarding any
            // unsaved picker choice.
            originalName = client.name
            originalBirthday = client.dateOfBirth
            editedBirthday = client.dateOfBirth

            // Receives the model name of the tapped row and opens the matching screen or dialog.
            view.clickListener = {
                when (it) {
                    TextDataModelName.CLIENT_ADDRESSES -> context.startActivity(Intent(context, AddressListActivity::class.java))
                    TextDataModelName.CLIENT_REFERRAL_CODE -> {
                        // Missing settings at any level fall back to 0.0.
                        val inviterBonuses = AppSettings.bonusesSettings?.ruleSettings?.accrual?.referral?.inviter ?: 0.0
                        val invitedBonuses = AppSettings.bonusesSettings?.ruleSettings?.accrual?.referral?.invited ?: 0.0
                        val percentBonuses = AppSettings.bonusesSettings?.ruleSettings?.accrual?.referral?.percent ?: 0.0

                        var description = String.format(ResourceUtils.getString(R.string.bonus_refferal_code_description), inviterBonuses.formatPrice(), invitedBonuses.formatPrice())
                        // The percent sentence is appended only when positive, e.g. inviter 100,
                        // invited 50 and percent 0 give just the first sentence.
                        if (percentBonuses > 0) {
                            description += " " + String.format(ResourceUtils.getString(R.string.bonus_refferal_code_description_percent), percentBonuses.formatPrice(), "%")
                        }

                        context.showDialog(description) {
                            positiveButton(R.string.general_copy_code) {
                                // Copies the raw promo code, not the masked form shown in the row.
                                ContextUtils.copyToClipboard(context, String.format(ResourceUtils.getString(R.string.general_copy_code_title), ResourceUtils.getString(R.string.app_name)), client.promoCode)
                            }
                            negativeButton {}
                        }
                    }
                    TextDataModelName.CLIENT_BALANCE -> context.startActivity(Intent(context, BonusesActivity::class.java))
                    else -> {}
                }
            }
        }
    }

    /**
     * Rows come in a fixed order. Balance needs bonuses enabled, the referral code needs bonuses
     * and referral both enabled, and addresses is always last with no value.
     */
    private fun buildFields(client: Client): List<TitleListItem> {
        val bonusesEnabled = AppSettings.isBonusesEnabled()
        val referralEnabled = AppSettings.isReferralEnabled()
        val fields = ArrayList<TitleListItem>()

        fields += UserField(TextDataModelName.CLIENT_USER_ID, R.drawable.ic_identification, ResourceUtils.getString(TextDataModelName.CLIENT_USER_ID.hintResId), client.userId)
        fields += UserField(TextDataModelName.CLIENT_PHONE, R.drawable.ic_telephone, ResourceUtils.getString(TextDataModelName.CLIENT_PHONE.hintResId), client.phone)
        fields += UserField(TextDataModelName.CLIENT_NAME, R.drawable.ic_name, ResourceUtils.getString(TextDataModelName.CLIENT_NAME.hintResId), client.name)
        fields += UserField(TextDataModelName.CLIENT_BIRTHDAY, R.drawable.ic_calendar, ResourceUtils.getString(TextDataModelName.CLIENT_BIRTHDAY.hintResId), datePicker.formatServerDate(client.dateOfBirth))

        if (bonusesEnabled) {
            // The balance row is clickable only when AppSettings allows it; otherwise it is plain
            // text.
            fields += UserField(TextDataModelName.CLIENT_BALANCE, R.drawable.ic_bonuses, ResourceUtils.getString(TextDataModelName.CLIENT_BALANCE.hintResId), client.balance?.formatPrice(), if (AppSettings.isBalanceClickable) InputType.CLICK else InputType.TEXT)
        }

        if (bonusesEnabled && referralEnabled) {
            // The row shows the code as formatted by CodeMaskHelper.
            fields += UserField(TextDataModelName.CLIENT_REFERRAL_CODE, R.drawable.ic_handshake, ResourceUtils.getString(TextDataModelName.CLIENT_REFERRAL_CODE.hintResId), CodeMaskHelper.formatCode(client.promoCode), InputType.CLICK)
        }

        fields += UserField(TextDataModelName.CLIENT_ADDRESSES, R.drawable.ic_house, ResourceUtils.getString(TextDataModelName.CLIENT_ADDRESSES.hintResId), null, InputType.CLICK)

        return fields
    }
}
