/*
 * Shows a phone number, and a tap on the view dials it through ExternalNavigator. If no activity
 * can handle the call, the ActivityNotFoundException is logged and the app does not crash. Each
 * setPhone call replaces the click listener, so the number last set is the one dialled.
 */
package com.norneno.presentation.feature.about.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ViewUtils.bindView
import com.norneno.domain.logging.ErrorLogger
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.utils.ExternalNavigator

class PhoneView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ShadowRoundedView(context, attrs, defStyleAttr) {

    private val phoneTextView by bindView<TextView>(this, R.id.about_phone_text)

    fun setPhone(phone: String) {
        phoneTextView.text = phone
        setOnClickListener {
            try {
                ExternalNavigator.callNumber(context, phone)
            } catch (e: ActivityNotFoundException) {
                ErrorLogger.logError(e)
            }
        }
    }
}
