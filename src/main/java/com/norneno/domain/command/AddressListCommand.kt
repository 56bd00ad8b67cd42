package com.norneno.domain.command

import android.content.Context
import com.norneno.data.ws.response.AddressesResponse

/** The signed-in client's saved addresses. */
class AddressListCommand(context: Context?) :
    BaseCommand<AddressesResponse>(context, "address_list", AddressesResponse::class.java)
