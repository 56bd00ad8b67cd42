package com.norneno.domain.command

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.dto.auth.AuthSession
import com.norneno.data.storage.AuthHolder

/**
 * Signs in with the SMS code of [authDto]: the server answers the session id, which is stored as
 * the token, and the signed-in client is then loaded and stored too.
 */
class CheckCodeCommand(context: Context?, private val authDto: AuthDto) :
    BaseCommand<AuthSession>(context, "check_code", AuthSession::class.java) {

    override fun body(): Any = Body(authDto.phone, authDto.code)

    override fun execute(flag: Boolean): AuthSession {
        val session = super.execute(flag)
        if (session.isSuccess()) {
            AuthHolder.setToken(session.sessionId)
            ClientInfoCommand(context).execute(flag)
        }
        return session
    }

    private class Body(
        @SerializedName("phone") val phone: String?,
        @SerializedName("code") val code: String?
    )
}
