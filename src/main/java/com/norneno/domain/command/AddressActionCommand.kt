package com.norneno.domain.command

import android.content.Context
import com.norneno.data.dto.address.Address
import com.norneno.data.ws.response.AddressesResponse

/**
 * Adds, changes or deletes a saved address, as its `action` says ("add", "update" or "delete", the
 * last two with `address_id`); the answer is the client's addresses after the change.
 */
class AddressActionCommand(context: Context?, private val address: Address) :
    BaseCommand<AddressesResponse>(context, "address_action", AddressesResponse::class.java) {

    override fun body(): Any = address
}
