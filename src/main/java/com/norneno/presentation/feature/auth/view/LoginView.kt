package com.norneno.presentation.feature.auth.view

import com.norneno.data.dto.auth.AuthDto
import com.norneno.presentation.base.view.ViewCallbacks

/** The first sign-in step: phone, referral code and captcha, checked before the listener gets them. */
interface LoginView : ViewCallbacks {

    fun setOnAuthListener(listener: (AuthDto) -> Unit)

    /** Loads a new captcha image and empties the answer. */
    fun refreshCaptcha()
}
