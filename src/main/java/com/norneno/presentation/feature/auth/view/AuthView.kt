package com.norneno.presentation.feature.auth.view

import com.norneno.data.dto.auth.AuthDto
import com.norneno.presentation.base.view.ViewCallbacks

/**
 * The second sign-in step: name and birthday (SIGN_UP), then the SMS code (PIN). The submit
 * listener fires when a code is requested, when a code is entered, and on SUCCESS.
 */
interface AuthView : ViewCallbacks {

    fun setState(state: AuthStep)

    fun showAuthDto(authDto: AuthDto)

    fun setSubmitListener(listener: (authDto: AuthDto) -> Unit)

    fun startSendCodeTimer()

    fun stopSendCodeTimer()
}
