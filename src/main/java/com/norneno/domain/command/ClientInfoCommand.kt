/*
 * Runs BaseCommand's client_info request and, once it succeeds, puts the client from the answer
 * into AuthHolder before returning the whole response.
 */
package com.norneno.domain.command

import android.content.Context
import javax.inject.Inject
import com.norneno.data.storage.AuthHolder
import com.norneno.data.ws.response.ClientInfoResponse

/** Loads the signed-in client and stores it. */
class ClientInfoCommand @Inject constructor(context: Context?) :
    BaseCommand<ClientInfoResponse>(context, "client_info", ClientInfoResponse::class.java) {

    override fun execute(flag: Boolean): ClientInfoResponse {
        val response = super.execute(flag)
        // This line is not reached when super.execute throws, so a failed request leaves the
        // stored client as it was.
        AuthHolder.setClient(response.client)
        return response
    }
}
