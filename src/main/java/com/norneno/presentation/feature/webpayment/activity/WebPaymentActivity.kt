/*
 * Hosts a web payment and returns its outcome to the starting activity through
 * startActivityForResult. Callers use one of two starters: a card flow that opens the server
 * payment page for a transaction along with UrlBack success and fail patterns, or a Google Pay
 * flow that carries a D3S object. onCreate works out the mode from which extras are present,
 * inflates the layout and gives the embedded NorneNoWebView a PaymentCallbacks instance. That
 * callback finishes the activity on success or failure and drives the progress bar.
 */
package com.norneno.presentation.feature.webpayment.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.ProgressBar
import com.NorneNo.TolyattiShinsei.R
import com.norneno.extensions.setVisible
import com.norneno.extensions.show
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.dto.payment.D3S
import com.norneno.data.dto.payment.UrlBack
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.feature.webpayment.view.NorneNoWebView

class WebPaymentActivity : BaseActivity() {
    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    private lateinit var webView: NorneNoWebView
    private lateinit var progressBar: ProgressBar

    /**
     * The two starters set disjoint extras. paymentMode picks the payment mode from
     * whichever set is present.
     */
    companion object Launcher {
        private const val EXTRA_URL = "EXTRA_URL"
        private const val EXTRA_URL_BACK = "EXTRA_URL_BACK"
        private const val EXTRA_3DS_GP = "EXTRA_3DS_GP"

        fun startWithUrl(activity: Activity, transactionId: Int, urlBack: UrlBack, requestCode: Int) {
            // For example, transactionId 42 gives the base URL followed by
            // "payments/?transaction_id=42", so the base URL must end with a slash.
            val url = AppDateSettings.CurrencyProvider.getBaseUrl() + "payments/?transaction_id=$transactionId"
            val intent = Intent(activity, WebPaymentActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_URL_BACK, urlBack)
            // The outcome comes back to the caller's onActivityResult under the requestCode it
            // passed here.
            activity.startActivityForResult(intent, requestCode)
        }

        fun startWith3ds(activity: Activity, d3s: D3S, requestCode: Int) {
            val intent = Intent(activity, WebPaymentActivity::class.java)
            intent.putExtra(EXTRA_3DS_GP, d3s)
            activity.startActivityForResult(intent, requestCode)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If neither set of extras is present, nothing is inflated and no payment is loaded.
        paymentMode()?.let { mode ->
            setContentView(R.layout.web_payment_activity)
            val toolbar = findViewById<Toolbar>(R.id.web_payment_toolbar)
            toolbar.setNavigationOnClickListener { finish() }

            progressBar = findViewById(R.id.payment_progress_bar)
            webView = findViewById(R.id.payment_d3s_view)

            when (mode) {
                PaymentMode.CARD -> openCardPayment()
                PaymentMode.GOOGLE_PLAY -> openGooglePayPayment()
            }
        }
    }

    private enum class PaymentMode {
        GOOGLE_PLAY, CARD
    }

    /**
     * CARD is checked first and needs both card extras. An intent that has only EXTRA_URL but also
     * EXTRA_3DS_GP resolves to GOOGLE_PLAY, and one with only EXTRA_URL resolves to null.
     */
    private fun paymentMode(): PaymentMode? {
        return when {
            intent.hasExtra(EXTRA_URL) && intent.hasExtra(EXTRA_URL_BACK) -> PaymentMode.CARD
            intent.hasExtra(EXTRA_3DS_GP) -> PaymentMode.GOOGLE_PLAY
            else -> null
        }
    }

    private fun openCardPayment() {
        val url = intent.getStringExtra(EXTRA_URL)
        // The cast cannot fail here, because paymentMode only picks CARD when this extra exists.
        val urlBack = intent.getSerializableExtra(EXTRA_URL_BACK) as UrlBack
        webView.loadPaymentUrl(url, urlBack, PaymentCallbacks())
    }

    private fun openGooglePayPayment() {
        val d3s = intent.getParcelableExtra<D3S>(EXTRA_3DS_GP)
        // If the parcelable is missing, the web view is never loaded and the progress bar stays as
        // the layout left it.
        d3s?.let { webView.loadGooglePay(it, PaymentCallbacks()) }
    }

    private inner class PaymentCallbacks : NorneNoWebView.PaymentCallback {

        override fun onSuccess() {
            finishWithResultOk()
        }

        override fun onFail() {
            finishWithCode14()
        }


        override fun onStart() {
            progressBar.show()
        }

        override fun onProgress(progress: Int) {
            // The bar is visible only for progress strictly between 0 and 100. A value of 0 or 100
            // hides it, so it disappears once a page finishes loading.
            progressBar.setVisible(progress in 1..99)
        }
    }
}
