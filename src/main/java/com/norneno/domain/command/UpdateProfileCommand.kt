package com.norneno.domain.command

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.norneno.data.storage.AuthHolder
import com.norneno.data.ws.response.ClientInfoResponse
import com.norneno.domain.exception.ServerException
import com.norneno.domain.exception.UpdateBirthdayException

/**
 * Saves the client's name and birthday and stores the client the server answers with. The server
 * refuses to change a birthday once set with the code [BIRTHDAY_REFUSED].
 */
class UpdateProfileCommand(context: Context?, private val name: String, private val birthday: String?) :
    BaseCommand<ClientInfoResponse>(context, "update_profile", ClientInfoResponse::class.java) {

    override fun body(): Any = Body(name, birthday)

    override fun execute(flag: Boolean): ClientInfoResponse {
        val response = try {
            super.execute(flag)
        } catch (e: ServerException) {
            if (e.code == BIRTHDAY_REFUSED) throw UpdateBirthdayException(e.message)
            throw e
        }
        AuthHolder.setClient(response.client)
        return response
    }

    private class Body(
        @SerializedName("name") val name: String,
        @SerializedName("date_of_birth") val birthday: String?
    )

    companion object {
        const val BIRTHDAY_REFUSED = 422
    }
}
