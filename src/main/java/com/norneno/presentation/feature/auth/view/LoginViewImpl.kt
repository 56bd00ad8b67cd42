/*
 * Implements the login screen as a custom layout that builds its input fields once inflated, shows
 * a captcha image and checks the entered data before handing it out. Field edits flow through the
 * title-list listener into a shared AuthDto and a pending referral code. submitLogin later
 * validates the fields, captcha and referral code in that order and passes the filled AuthDto to
 * the callback registered by setOnAuthListener. The captcha refresh button, its rotation animation
 * and refreshCaptcha share the same captcha image and edit views.
 */
package com.norneno.presentation.feature.auth.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.NorneNo.TolyattiShinsei.R
import com.NorneNo.TolyattiShinsei.R.id as ViewIds
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.settings.AppSettings
import com.norneno.data.settings.PhoneMaskProvider
import com.norneno.domain.managers.TextDataManager
import com.norneno.utils.formatPrice
import com.norneno.utils.ContextUtils.getDimensionPx
import com.norneno.utils.ResourceUtils.getString
import com.norneno.extensions.hide
import com.norneno.extensions.setImeAction
import com.norneno.extensions.setVisible
import com.norneno.extensions.show
import com.norneno.utils.showDialog
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.dialog.positiveButton
import com.norneno.presentation.base.view.BaseEditText
import com.norneno.presentation.base.view.BaseTextView
import com.norneno.presentation.base.view.BaseToolbar
import com.norneno.presentation.base.view.IconImageView
import com.norneno.presentation.base.view.PrimaryButtonView
import com.norneno.presentation.base.view.TextInputView2
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.layout.LayoutHelper
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.base.view.titlelist.TitleListItem
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.auth.model.AuthField
import com.norneno.presentation.utils.CodeMaskHelper
import com.norneno.presentation.utils.PhoneMaskHelper
import java.util.Calendar

class LoginViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr), LoginView {

    /**
     * One lazily created instance is reused across every submit attempt, so values written by the
     * field listener and submitLogin persist between attempts.
     */
    private val authDto: AuthDto by lazy { AuthDto() }

    private val textManager by lazy { TextDataManager() }

    /**
     * Ends by re-enabling the refresh button, which the click handler disables, so the button
     * stays unusable until one rotation finishes.
     */
    private val refreshAnimation by lazy {
        AnimationUtils.loadAnimation(context, R.anim.circle_rotate).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) = Unit
                override fun onAnimationRepeat(animation: Animation?) = Unit
                override fun onAnimationEnd(animation: Animation?) {
                    findViewById<IconImageView>(ViewIds.loginCaptchaRefresh).isEnabled = true
                }
            })
        }
    }

    /**
     * Filled from the title list in setupFields and read by findFieldError in submitLogin.
     */
    private val inputViews: MutableMap<TitleListItem, TextInputView2> = mutableMapOf()
    /**
     * Raw text from the referral field, checked and masked only at submit time.
     */
    private var referralCode: String? = null
    /**
     * Stays null until setOnAuthListener is called; a submit that passes every check then ends
     * with no effect.
     */
    private var authListener: ((AuthDto) -> Unit)? = null

    // View init
    override fun onFinishInflate() {
        super.onFinishInflate()

        // Applied again in onConfigurationChanged so the container layout follows rotation.
        applyContainerLayout()

        findViewById<BaseToolbar>(ViewIds.loginToolbar).title = getString(R.string.auth_login)
        // Requires the hosting context to be a BaseActivity; any other context fails the cast on
        // tap.
        findViewById<BaseToolbar>(ViewIds.loginToolbar).setNavigationOnClickListener { (context as BaseActivity).onBackPressed() }

        setupFields()

        findViewById<PrimaryButtonView>(ViewIds.loginButton).setOnClickListener {
            submitLogin()
        }
        // Loads a first captcha as soon as the view is inflated, so one is visible before any
        // refresh.
        loadCaptchaUrl()
        findViewById<BaseEditText>(ViewIds.loginCaptchaEdit).setImeAction(true) {
            submitLogin()
        }
        findViewById<IconImageView>(ViewIds.loginCaptchaRefresh).setOnClickListener {
            // Disabling first, then clearing any running rotation, keeps repeated taps from
            // stacking refreshes; the animation listener re-enables it.
            it.isEnabled = false
            it.clearAnimation()
            refreshCaptcha()
            it.startAnimation(refreshAnimation)
        }
    }

    private fun loadCaptchaUrl() {
        // The six placeholders are filled in argument order: currency code, captcha width and
        // height, font size in pixels, captcha section and the current time in milliseconds, which
        // makes each request URL different so a new image is fetched.
        val captchaUrl = "https://%1\$s.orderhub.example/captcha/?width=%2\$s&height=%3\$s&font_size=%4\$s&section=%5\$s&force_english=yes&timestamp=%6\$s".format(
            AppDateSettings.getCurrencyCode(),
            getDimensionPx(context, R.dimen.captcha_width),
            getDimensionPx(context, R.dimen.captcha_height),
            getDimensionPx(context, R.dimen.font_size_22),
            AppSettings.getCaptchaSection(),
            Calendar.getInstance().timeInMillis
        )

        findViewById<WebImageView>(ViewIds.loginCaptcha).loadUrl(captchaUrl, true)
    }

    private fun submitLogin() {
        // Field errors are checked before captcha and referral code, so the user sees at most one
        // dialog per submit.
        val fieldError = AppDateSettings.getPhonePrefix(true).let { textManager.findFieldError(inputViews, it) }
        if (fieldError != null) {
            context.showDialog(fieldError) { positiveButton {} }
            return
        }

        val captcha = findViewById<BaseEditText>(ViewIds.loginCaptchaEdit).text.toString()
        // Answers shorter than three characters are rejected: "ab" shows the captcha error, "abc"
        // continues.
        if (captcha.length < 3) {
            context.showDialog(R.string.general_error_captcha) {
                positiveButton {}
            }
            return
        }

        authDto.captcha = captcha
        // Copies the mutable property into a local so the null and length checks below apply to
        // one stable value.
        val referralCode = referralCode
        // The referral branch runs only when the feature is enabled and the user typed a non-empty
        // code.
        if (AppSettings.isReferralEnabled()
            && referralCode != null && referralCode.isNotEmpty()
        ) {
            // A code below CodeMaskHelper.minLength stops the submit with an error dialog.
            if (referralCode.length < CodeMaskHelper.minLength) {
                context.showDialog(R.string.general_error_referral_code) {
                    positiveButton(R.string.general_good) {}
                }
                return
            }

            // Only a code of exactly minLength is masked and stored; a longer one passes without
            // changing authDto.referralCode.
            if (referralCode.length == CodeMaskHelper.minLength) {
                authDto.referralCode = CodeMaskHelper.maskCode(referralCode)
            }
        } else {
            // Resets the code to an empty string so a value from an earlier attempt is not sent.
            authDto.referralCode = ""
        }

        authListener?.invoke(authDto)
    }

    private fun setupFields() {
        // Clearing the map and the container first keeps a repeated setup from duplicating fields.
        inputViews.clear()
        findViewById<ShadowRoundedView>(ViewIds.loginFields).removeAllViews()

        TitleListView(context).apply {
            // The phone field is always present; the referral field is appended only when
            // referrals are enabled.
            val authFields = mutableListOf(
                AuthField(
                    icon = R.drawable.ic_telephone,
                    field = TextDataModelName.CLIENT_PHONE,
                    lblHint = getString(TextDataModelName.CLIENT_PHONE.hintResId),
                    inputType = android.text.InputType.TYPE_CLASS_PHONE
                )
            )

            if (AppSettings.isReferralEnabled()) {
                authFields.add(
                    AuthField(
                        R.drawable.ic_handshake,
                        TextDataModelName.CLIENT_REFERRAL_CODE,
                        getString(TextDataModelName.CLIENT_REFERRAL_CODE.hintResId),
                        android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS,
                        false,
                        InputType.EDIT,
                        false
                    )
                )
            }

            setTitleAndItems(null, authFields, this@LoginViewImpl.findViewById(ViewIds.loginFields))
            setDividersHidden(true)
            // Phone input is validated against the phone mask and stored only when validation
            // returns a non-empty result; referral input is kept raw until submit.
            listener = { field, value ->
                when (field) {
                    TextDataModelName.CLIENT_PHONE -> {
                        val validatedPhone = PhoneMaskHelper.validatePhone(
                            value, PhoneMaskProvider.getPhoneMask(true)
                        )
                        if (validatedPhone.isNullOrEmpty().not()) {
                            authDto.phone = validatedPhone
                        }
                    }
                    TextDataModelName.CLIENT_REFERRAL_CODE -> {
                        referralCode = value
                    }
                    else -> Unit
                }
            }

            // The list is attached to the same container passed to setTitleAndItems above.
            this@LoginViewImpl.findViewById<ShadowRoundedView>(ViewIds.loginFields).addView(this)
            // Copies the list's input views so findFieldError in submitLogin can check them.
            this@LoginViewImpl.inputViews.putAll(this.getInputViews())
        }

        // registration bonuses
        val registrationBonus = AppSettings.bonusesSettings?.ruleSettings?.accrual?.registrationBalance ?: 0.0
        // Missing bonus settings fall back to 0.0, which keeps the bonus text hidden.
        val accrualRegistrationEnabled = AppSettings.isBonusesEnabled()

        // Shown only when both hold: a balance of 100.0 with bonuses enabled shows the text, while
        // 0.0 or disabled bonuses hide it.
        findViewById<BaseTextView>(ViewIds.loginBonus).setVisible(
            (registrationBonus > 0) && (accrualRegistrationEnabled)
        )
        // The text is set even when hidden, filling the string's placeholder with the formatted
        // balance.
        findViewById<BaseTextView>(ViewIds.loginBonus).text = getString(R.string.auth_register_bonuses)
            .format(formatPrice(registrationBonus))
    }

    // View actions
    override fun setOnAuthListener(listener: (AuthDto) -> Unit) {
        // Replaces any earlier listener; only the latest one receives the AuthDto.
        authListener = listener
    }

    override fun refreshCaptcha() {
        // Fetches a new image through a fresh timestamp and empties the answer so an old one is
        // not resubmitted.
        loadCaptchaUrl()
        findViewById<BaseEditText>(ViewIds.loginCaptchaEdit).setText("")
    }

    override fun showProgress() {
        findViewById<View>(ViewIds.loginProgressView).show()
    }

    override fun hideProgress() {
        findViewById<View>(ViewIds.loginProgressView).hide()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stops the rotation once the view leaves the window.
        findViewById<IconImageView>(ViewIds.loginCaptchaRefresh).clearAnimation()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Re-applies the container layout for the new configuration.
        applyContainerLayout()
    }

    private fun applyContainerLayout() {
        val container = findViewById<LinearLayout>(ViewIds.loginContainer)
        LayoutHelper.applyLayout(container)
    }
}
