/*
 * Wraps a WebView that runs one payment page and reports its outcome through a PaymentCallback.
 * loadPaymentUrl stores UrlBack patterns, and the client then checks navigations, page starts and
 * load errors against the success and fail lists. loadGooglePay instead stores a D3S, registers a
 * JavaScript bridge and loads its action URL. When the page named by the check action finishes,
 * injected script reads the first pre element, and the bridge passes that JSON to
 * handleGooglePayResult, which compares it with the configured fields. The callback, patterns and
 * D3S are shared fields that the load methods set before loading begins.
 */
package com.norneno.presentation.feature.webpayment.view

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.norneno.extensions.hide
import com.norneno.data.dto.payment.D3S
import com.norneno.data.dto.payment.UrlBack
import com.norneno.domain.logging.ErrorLogger
import org.json.JSONObject

@Suppress("DEPRECATION")
class NorneNoWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WebView(context, attrs, defStyleAttr) {

    private var callback: PaymentCallback? = null
    private var urlBack: UrlBack? = null
    private var mode = PaymentType.CARD
    private var d3s: D3S? = null

    init {
        initSettings()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initSettings() {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        isFocusable = true
        isFocusableInTouchMode = true
        webViewClient = PaymentWebViewClient()
        webChromeClient = object : WebChromeClient() {
            // Progress is dropped until a load method has set the callback.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                callback?.onProgress(newProgress)
            }
        }
    }


    private enum class PaymentType {
        GOOGLE_PLAY, CARD
    }

    /**
     * Returns false once a success or fail pattern has matched and been reported, so onPageStarted
     * skips the default handling. Returns true for any other URL.
     */
    private fun dispatchUrl(url: String): Boolean {
        if (checkSuccessUrl(url)) {
            callback?.onSuccess()
            return false
        } else if (checkFailUrl(url)) {
            callback?.onFail()
            return false
        }
        return true
    }

    private fun checkSuccessUrl(url: String): Boolean {
        return urlBack?.success?.firstOrNull { url.contains(it, ignoreCase = true) } != null
    }

    private fun checkFailUrl(url: String): Boolean {
        // Unlike the success check, this match is case-sensitive.
        return urlBack?.fail?.firstOrNull { url.contains(it) } != null
    }


    private inner class PaymentWebViewClient : WebViewClient() {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            return if (checkSuccessUrl(url)) {
                callback?.onSuccess()
                true
            } else {
                super.shouldOverrideUrlLoading(view, request)
            }
        }

        @SuppressWarnings("deprecation")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return if (checkSuccessUrl(url)) {
                callback?.onSuccess()
                true
            } else {
                super.shouldOverrideUrlLoading(view, url)
            }
        }

        @SuppressWarnings("deprecation")
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            if (dispatchUrl(url)) super.onPageStarted(view, url, favicon)
        }

        @SuppressWarnings("deprecation")
        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String) {
            // Errors are reported only when the failing URL matches a fail pattern. Any other load
            // error is ignored.
            failingUrl.takeIf { checkFailUrl(it) }?.let {
                callback?.onFail()
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError?) {
            val url = request.url.toString()
            if (checkFailUrl(url)) callback?.onFail()
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: SslError?) {
            // Cancelling aborts the load on any certificate error, and no callback is fired.
            handler?.cancel()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            url?.let { pageUrl ->
                d3s?.url?.checkAction?.let { check ->
                    if (check.isNotEmpty() && check.contains(pageUrl)) {
                        loadUrl("javascript:D3SInterface.showPage(document.body.getElementsByTagName('pre')[0].innerHTML);")
                    }
                }
                super.onPageFinished(view, url)
            }
        }
    }

    /**
     * A missing Success counts as false and a missing Status as "AUTH_FAIL". Success fields are
     * tried first and the first match wins. A field matches when its success flag is equal and its
     * status contains the response status, ignoring case. If nothing matches, no callback fires.
     * Malformed JSON is logged without a callback.
     */
    private fun handleGooglePayResult(response: String) {
        hide()
        try {
            val result = JSONObject(response)
            val success = result.opt("Success") as? Boolean ?: false
            val status = result.opt("Status") as? String ?: "AUTH_FAIL"
            d3s?.fields?.successFields?.forEach {
                if (it.success == success && it.status?.contains(status, ignoreCase = true) == true) {
                    callback?.onSuccess()
                    return
                }
            }
            d3s?.fields?.failFields?.forEach {
                if (it.success == success && it.status?.contains(status, ignoreCase = true) == true) {
                    callback?.onFail()
                    return
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log("Google Pay fail: ${e.message}")
        }
    }

    private inner class JsBridge {
        @JavascriptInterface
        fun showPage(response: String?) {
            response?.let {
                // JavascriptInterface methods run off the UI thread, so the handling is posted
                // back to the view's thread.
                post {
                    handleGooglePayResult(response)
                }
            }
        }
    }

    fun loadPaymentUrl(url: String, postBackUrl: UrlBack, callback: PaymentCallback?) {
        // The callback and patterns must be stored before loadUrl, so the earliest client events
        // can already see them.
        this.callback = callback
        this.urlBack = postBackUrl
        this.callback?.onStart()
        loadUrl(url)
    }

    fun loadGooglePay(d3s: D3S, callback: PaymentCallback?) {
        this.callback = callback
        this.d3s = d3s
        this.callback?.onStart()
        // onStart has already fired, but if urlAction is null the bridge is not added and nothing
        // loads. The bridge is registered before loadUrl so the injected script can find
        // D3SInterface.
        d3s.url?.urlAction?.let {
            addJavascriptInterface(JsBridge(), "D3SInterface")
            loadUrl(it)
        }
    }

    interface PaymentCallback {
        fun onSuccess()
        fun onProgress(progress: Int)
        fun onFail()
        fun onStart()
    }
}
