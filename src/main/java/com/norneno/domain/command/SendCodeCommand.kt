package com.norneno.domain.command

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.dto.auth.AuthSession

/**
 * Asks the server to send a sign-in code by SMS to the phone of [authDto], with the captcha answer,
 * the referral code and the name and birthday of the sign-up. The answer's status is
 * `sms_code_send` when the code went out.
 */
class SendCodeCommand(context: Context?, private val authDto: AuthDto) :
    BaseCommand<AuthSession>(context, "send_code", AuthSession::class.java) {

    override fun body(): Any = Body(authDto.phone, authDto.captcha, authDto.referralCode, authDto.name, authDto.birthday)

    private class Body(
        @SerializedName("phone") val phone: String?,
        @SerializedName("captcha") val captcha: String?,
        @SerializedName("referral_code") val referralCode: String?,
        @SerializedName("name") val name: String?,
        @SerializedName("date_of_birth") val birthday: String?
    )
}
