package com.norneno.presentation.feature.auth.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.dto.auth.AuthSession
import com.norneno.domain.async.callback.AsyncCommandTask
import com.norneno.domain.command.CheckCodeCommand
import com.norneno.domain.command.SendCodeCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.extensions.bindView
import com.norneno.extensions.hide
import com.norneno.extensions.show
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.feature.auth.view.AuthStep
import com.norneno.presentation.feature.auth.view.AuthView
import com.norneno.presentation.feature.auth.view.LoginView

/**
 * Sign-in by phone. LoginView takes the phone, the referral code and the captcha; AuthView then
 * the name and birthday, sends them for an SMS code (`send_code`) and takes the code
 * (`check_code`, which stores the session and the client). A successful sign-in finishes with
 * RESULT_OK. A failed send ends the spent captcha: the form goes back to it with a new one.
 */
class LoginActivity : BaseActivity() {

    private val loginView: LoginView by bindView(R.id.loginView)
    private val authView: AuthView by bindView(R.id.authView)

    private var signedIn = false

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setTitle(R.string.title_login)

        loginView.setOnAuthListener { showAuthStep(it) }
        // AuthView calls this to request a code (no code yet), to submit the code, and on SUCCESS.
        authView.setSubmitListener {
            when {
                signedIn -> finishWithResultOk()
                it.code == null -> sendCode(it)
                else -> checkCode(it)
            }
        }
    }

    private fun showAuthStep(authDto: AuthDto) {
        authView.showAuthDto(authDto)
        (loginView as View).hide()
        (authView as View).show()
    }

    private fun showLoginStep() {
        authView.setState(AuthStep.SIGN_UP)
        (authView as View).hide()
        (loginView as View).show()
    }

    private fun sendCode(authDto: AuthDto) {
        val task = AsyncCommandTask<AuthSession>(this)
        task.setView(authView)
        task.setShowError(true)
        task.onSuccess { if (it.isSmsSend()) authView.setState(AuthStep.PIN) else authView.stopSendCodeTimer() }
        task.onError {
            authView.stopSendCodeTimer()
            showLoginStep()
            loginView.refreshCaptcha()
        }
        norneNoController.execute(SendCodeCommand(this, authDto), task)
    }

    private fun checkCode(authDto: AuthDto) {
        val task = AsyncCommandTask<AuthSession>(this)
        task.setView(authView)
        task.setShowError(true)
        task.onSuccess {
            authDto.code = null
            if (it.isSuccess()) {
                signedIn = true
                authView.setState(AuthStep.SUCCESS)
            }
        }
        // A wrong code is shown by the task; the next one is typed anew.
        task.onError { authDto.code = null }
        norneNoController.execute(CheckCodeCommand(this, authDto), task)
    }

    override fun onBackPressed() {
        if ((authView as View).visibility == View.VISIBLE) showLoginStep() else super.onBackPressed()
    }

    companion object {

        /** Opens sign-in for a result under [requestCode]. */
        fun navigate(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, LoginActivity::class.java), requestCode)
        }

        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}
