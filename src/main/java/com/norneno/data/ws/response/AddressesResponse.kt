package com.norneno.data.ws.response

import com.norneno.data.dto.address.Address

/** The answer of `address_list` and `address_action`: the signed-in client's saved addresses. */
class AddressesResponse(items: List<Address>?) : ListResponse<Address>(items)
