package com.norneno.domain.command

import android.content.Context
import com.norneno.data.storage.AuthHolder
import com.norneno.data.ws.response.ClientInfoResponse

/** Ends the session on the server and drops the stored token and client. */
class LogoutCommand(context: Context?) :
    BaseCommand<ClientInfoResponse>(context, "logout", ClientInfoResponse::class.java) {

    override fun execute(flag: Boolean): ClientInfoResponse {
        val response = super.execute(flag)
        AuthHolder.clearAuth()
        return response
    }
}
