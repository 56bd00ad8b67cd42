/*
 * A RelativeLayout that implements AuthView and runs a two-step sign-up: first name and birthday,
 * then a six-digit SMS code. setState switches the visible sections between SIGN_UP and PIN, and
 * SUCCESS hands the current AuthDto to the submit listener. The main button either validates the
 * fields and requests a code, or submits the entered pin. Requesting and submitting both pass the
 * same shared AuthDto to the one submit listener. A self-reposting Handler task shows a resend
 * countdown from AuthHolder.lastSendCodeTime, which startSendCodeTimer and stopSendCodeTimer
 * rewrite.
 */
package com.norneno.presentation.feature.auth.view

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.NorneNo.TolyattiShinsei.R
import com.NorneNo.TolyattiShinsei.R.id as ViewIds
import com.norneno.utils.ContextUtils
import com.norneno.utils.ResourceUtils
import com.norneno.utils.createViewDialog
import com.norneno.extensions.hide
import com.norneno.extensions.hideKeyboard
import com.norneno.extensions.show
import com.norneno.utils.showDialog
import com.norneno.extensions.showKeyboard
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.storage.AuthHolder
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.managers.TextDataManager
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.dialog.positiveButton
import com.norneno.presentation.base.view.BaseTextView
import com.norneno.presentation.base.view.BaseToolbar
import com.norneno.presentation.base.view.PrimaryButtonView
import com.norneno.presentation.base.view.TextInputView2
import com.norneno.presentation.base.view.UnderlineTextView
import com.norneno.presentation.base.view.layout.LayoutHelper
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.pinCode.PinEntryEditText
import com.norneno.presentation.base.view.titlelist.TitleListItem
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.wheelPicker.CustomDateTimePicker
import com.norneno.presentation.feature.auth.model.AuthField
import java.util.Calendar

class AuthViewImpl : RelativeLayout, AuthView {

    /**
     * Set only through setSubmitListener; while it is null, every invoke through ?. is silently
     * skipped.
     */
    private var submitListener: ((AuthDto) -> Unit)? = null

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, so the
     * countdown task runs on the UI thread.
     */
    private val handler = Handler()

    /**
     * Starts at SUCCESS so that the setState(SIGN_UP) call in onFinishInflate passes the equality
     * guard and actually sets up the screen.
     */
    private var state = AuthStep.SUCCESS

    private val textDataManager: TextDataManager by lazy { TextDataManager() }

    /**
     * Built on first access, either from the birthday row click or from the isShowing check in
     * onDetachedFromWindow. The picker's latest year is the current year minus 11.
     */
    private val dateTimeDialog: AlertDialog by lazy {
        val datePicker = CustomDateTimePicker(context).apply {
            maxYear = Calendar.getInstance()[Calendar.YEAR] - 11
        }
        context.createViewDialog(
            dialogViews = datePicker,
            message = ResourceUtils.getString(R.string.general_error_birthday),
            actionsFactory = {
                positiveButton {
                    // The positive button writes the formatted date to the visible row and the raw
                    // date into authDto. The authDto write is dropped if showAuthDto has not run
                    // yet.
                    titleListView?.setItemValue(TextDataModelName.CLIENT_BIRTHDAY, datePicker.getFormattedDate())
                    authDto?.birthday = datePicker.getDate()
                }
            }
        )
    }

    /**
     * Assigned only by showAuthDto; every method that reads it does nothing with it while it is
     * null.
     */
    private var authDto: AuthDto? = null

    private var titleListView: TitleListView? = null

    /**
     * Filled by setupInputFields from the TitleListView and passed to textDataManager.validate
     * when the button is pressed outside the PIN step.
     */
    private val inputViews = mutableMapOf<TitleListItem, TextInputView2>()

    // Seconds since the last code was sent; a new code may be requested after 60 seconds.
    private val diffSendCodeSeconds: Long
        get() = Calendar.getInstance()
            .let { it.timeInMillis - AuthHolder.lastSendCodeTime } / 1000

    /**
     * Reposts itself every second until more than 60 seconds have passed. For example, 15 seconds
     * after sending, the label shows 45 and "send again" stays disabled. At exactly 60 seconds it
     * shows 0 and posts once more.
     */
    private val sendCodeTimerTask: Runnable = object : Runnable {
        override fun run() {
            val diffSeconds = diffSendCodeSeconds
            when (diffSeconds > 60) {
                true -> {
                    findViewById<BaseTextView>(ViewIds.registrationSendCodeTimer).hide()
                    findViewById<BaseTextView>(ViewIds.registrationSendCodeAgain).isEnabled = true
                }

                else -> {
                    findViewById<BaseTextView>(ViewIds.registrationSendCodeTimer).show()
                    findViewById<BaseTextView>(ViewIds.registrationSendCodeAgain).isEnabled = false
                    findViewById<BaseTextView>(ViewIds.registrationSendCodeTimer).text = String.format(
                        ResourceUtils.getString(R.string.auth_send_again_timer),
                        60 - diffSeconds
                    )
                    handler.postDelayed(this, 1000)
                }
            }
        }
    }


    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : super(context)

    
    /**
     * Repeating the current state is ignored, so entering PIN twice does not refocus the field or
     * reopen the keyboard.
     */
    override fun setState(state: AuthStep) {
        if (this.state == state) return
        this.state = state

        when (state) {
            AuthStep.SIGN_UP -> {
                findViewById<LinearLayout>(ViewIds.registrationFields).show()
                findViewById<PinEntryEditText>(ViewIds.registrationPinView).clearCode()
                findViewById<LinearLayout>(ViewIds.registrationPinContainer).hide()
                findViewById<LinearLayout>(ViewIds.registrationPinBottomContainer).hide()
                findViewById<PrimaryButtonView>(ViewIds.registrationButton).setText(R.string.auth_register)
                findViewById<UnderlineTextView>(ViewIds.registrationPrivacyPolicy).show()
            }

            AuthStep.PIN -> {
                findViewById<LinearLayout>(ViewIds.registrationFields).hide()
                findViewById<LinearLayout>(ViewIds.registrationPinContainer).show()
                findViewById<LinearLayout>(ViewIds.registrationPinBottomContainer).show()
                // Focus is requested before showKeyboard so the keyboard attaches to the pin
                // field.
                findViewById<PinEntryEditText>(ViewIds.registrationPinView).requestFocus()
                findViewById<PinEntryEditText>(ViewIds.registrationPinView).showKeyboard()
                findViewById<PrimaryButtonView>(ViewIds.registrationButton).setText(R.string.auth_sign_in)
                findViewById<UnderlineTextView>(ViewIds.registrationPrivacyPolicy).hide()
            }

            AuthStep.SUCCESS -> {
                // Entering SUCCESS has no layout change; it forwards authDto to the listener
                // again.
                notifySubmitted()
            }
        }
    }

    /**
     * setupInputFields must run before setState(SIGN_UP), because that state shows the
     * registrationFields container the fields are added to.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        applyLayout()
        findViewById<BaseToolbar>(ViewIds.registrationToolbar)
            .setTitle(ResourceUtils.getString(R.string.auth_sign_up))
        findViewById<BaseToolbar>(ViewIds.registrationToolbar).setNavigationOnClickListener {
            (context as BaseActivity).onBackPressed()
        }

        setupInputFields()

        findViewById<PrimaryButtonView>(ViewIds.registrationButton).setOnClickListener {
            if (state == AuthStep.PIN) {
                submitCode()
            } else {
                // A non-null result is treated as an error message: a dialog shows it and no code
                // is requested.
                val errorMessage: String? = textDataManager.validate(inputViews, null)
                if (errorMessage != null) {
                    context.showDialog(errorMessage) {
                        positiveButton(R.string.general_good) {}
                    }
                    return@setOnClickListener
                }
                hideKeyboard()
                requestCode()
            }
        }

        // Auto-submits as soon as six digits are entered, so the button is not needed in the PIN
        // step.
        findViewById<PinEntryEditText>(ViewIds.registrationPinView).setPinCodeListener { pinCode ->
            if (pinCode.length == 6) {
                submitCode()
            }
        }

        setState(AuthStep.SIGN_UP)

        findViewById<BaseTextView>(ViewIds.registrationSendCodeAgain).setOnClickListener {
            requestCode()
        }

        // The privacy policy address is built by placing AppDateSettings.getSubdomain() into the
        // host.
        findViewById<UnderlineTextView>(ViewIds.registrationPrivacyPolicy).setOnClickListener {
            ContextUtils.openUrl(
                context,
                String.format(
                    "https://%1\$s.menu-service.example/documents/privacy-policy",
                    AppDateSettings.getSubdomain()
                ),
                true
            )
        }
    }

    /**
     * The request goes ahead only after more than 60 seconds since the last send. It clears the
     * old pin, passes authDto to the listener and restarts the countdown. Otherwise a dialog shows
     * the seconds left; for example, 20 seconds elapsed gives 40.
     */
    private fun requestCode() {
        if (diffSendCodeSeconds > 60) {
            findViewById<PinEntryEditText>(ViewIds.registrationPinView).clearCode()
            authDto?.let { v -> submitListener?.invoke(v) }
            startSendCodeTimer()
        } else {
            val errorMessage = String.format(
                ResourceUtils.getString(R.string.auth_send_again_timer),
                60 - diffSendCodeSeconds
            )
            context.showDialog(errorMessage) {
                positiveButton {}
            }
        }
    }

    /**
     * Fewer than six digits shows the length error with "6" put into the message. Otherwise the
     * code is stored in authDto, sent to the listener, and the field is cleared for the next
     * attempt.
     */
    private fun submitCode() {
        val pinCode = findViewById<PinEntryEditText>(ViewIds.registrationPinView).pinCode
        if (pinCode.length < 6) {
            val errorMessage =
                String.format(
                    ResourceUtils.getString(R.string.auth_error_code_length),
                    6.toString()
                )
            context.showDialog(errorMessage) {
                positiveButton {}
            }
            return
        }
        authDto?.code = pinCode
        authDto?.let { v -> submitListener?.invoke(v) }
        hideKeyboard()
        findViewById<PinEntryEditText>(ViewIds.registrationPinView).clearCode()
    }

    private fun setupInputFields() {
        // Cleared first so that a repeat call does not keep stale entries. Each call also adds
        // another TitleListView to the container.
        inputViews.clear()
        val titleListView = TitleListView(context)
        val inputFields = mutableListOf(
            AuthField(
                R.drawable.ic_name,
                TextDataModelName.CLIENT_NAME,
                ResourceUtils.getString(TextDataModelName.CLIENT_NAME.hintResId),
                android.text.InputType.TYPE_CLASS_TEXT
            ),
            AuthField(
                R.drawable.ic_calendar,
                TextDataModelName.CLIENT_BIRTHDAY,
                ResourceUtils.getString(TextDataModelName.CLIENT_BIRTHDAY.hintResId),
                2,
                false,
                InputType.CLICK
            )
        )
        // The birthday row is a click-type field, and tapping it opens the date dialog instead of
        // the keyboard.
        titleListView.clickListener = { dateTimeDialog.show() }
        titleListView.setTitleAndItems(
            title = null,
            items = inputFields,
            listenerView = findViewById<LinearLayout>(ViewIds.registrationFields)
        )
        // Typed values go straight into authDto; fields other than name and birthday are ignored.
        titleListView.listener = { itemName, value ->
            when (itemName) {
                TextDataModelName.CLIENT_NAME -> authDto?.name = value
                TextDataModelName.CLIENT_BIRTHDAY -> authDto?.birthday = value
                else -> Unit
            }
        }
        findViewById<LinearLayout>(ViewIds.registrationFields).addView(titleListView)
        inputViews.putAll(titleListView.getInputViews())
        this.titleListView = titleListView
    }


    // region [AuthView Methods]
    override fun showAuthDto(authDto: AuthDto) {
        // Keeps the DTO that later edits and submissions change. A null phone is shown as an empty
        // string in the SMS hint.
        this.authDto = authDto
        findViewById<BaseTextView>(ViewIds.registrationCodeSms)
            .text = String.format(
            ResourceUtils.getString(R.string.auth_code_from_sms),
            authDto.phone ?: ""
        )
    }

    override fun setSubmitListener(listener: (authDto: AuthDto) -> Unit) {
        submitListener = listener
    }

    /**
     * Invoked only from the SUCCESS branch of setState.
     */
    private fun notifySubmitted() {
        authDto?.let { v -> submitListener?.invoke(v) }
    }

    override fun showProgress() {
        setProgressVisible(true)
    }

    override fun hideProgress() {
        setProgressVisible(false)
    }

    /**
     * The pin field is disabled while progress is visible, so auto-submit cannot fire during a
     * pending request.
     */
    private fun setProgressVisible(visible: Boolean) {
        if (!visible) {
            findViewById<View>(ViewIds.registrationProgressView).hide()
            findViewById<PinEntryEditText>(ViewIds.registrationPinView).isEnabled = true
        } else if (visible) {
            findViewById<View>(ViewIds.registrationProgressView).show()
            findViewById<PinEntryEditText>(ViewIds.registrationPinView).isEnabled = false
        }
    }

    override fun startSendCodeTimer() {
        // Stores the current time as the send moment, which resets the 60-second window that
        // requestCode and the timer task read.
        AuthHolder.lastSendCodeTime = Calendar.getInstance().timeInMillis
        // Removing first keeps a single countdown chain; posting at once updates the label without
        // waiting a second.
        handler.removeCallbacks(sendCodeTimerTask)
        handler.post(sendCodeTimerTask)
    }

    override fun stopSendCodeTimer() {
        handler.removeCallbacks(sendCodeTimerTask)
        findViewById<BaseTextView>(ViewIds.registrationSendCodeTimer).hide()
        findViewById<BaseTextView>(ViewIds.registrationSendCodeAgain).isEnabled = true
        // Backdating by 60 seconds makes the countdown treat the window as finished; requestCode
        // still needs more than 60 seconds to have passed.
        AuthHolder.lastSendCodeTime = Calendar.getInstance().timeInMillis - 60 * 1000
    }
    // endregion


    override fun onDetachedFromWindow() {
        // The dialog is dismissed and pending ticks are cancelled so neither outlives the detached
        // view. Checking isShowing creates the lazy dialog if it was never used.
        super.onDetachedFromWindow()
        if (dateTimeDialog.isShowing) {
            dateTimeDialog.dismiss()
        }
        handler.removeCallbacks(sendCodeTimerTask)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Layout is applied again on configuration changes, such as rotation, through the same
        // helper used at inflation.
        applyLayout()
    }

    private fun applyLayout() {
        LayoutHelper.applyLayout(findViewById<LinearLayout>(ViewIds.registrationContainer))
    }
}
