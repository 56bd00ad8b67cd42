package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.Client

/** The answer of `client_info`, `update_profile` and `logout`: the signed-in client (null after a logout). */
class ClientInfoResponse(
    @SerializedName("client")
    val client: Client?
)
