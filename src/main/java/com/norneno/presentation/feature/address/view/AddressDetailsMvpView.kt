/*
 * Contract for an address form view: it takes field definitions, an address to prefill, and
 * success and failure callbacks for submission.
 */
package com.norneno.presentation.feature.address.view

import com.norneno.data.dto.TextData
import com.norneno.data.dto.address.Address
import com.norneno.presentation.base.view.ViewCallbacks

interface AddressDetailsMvpView : ViewCallbacks {
    fun setItems(items: List<TextData>)

    fun setAddress(address: Address)

    fun setCallbacks(addressSuccess: (Address) -> Unit, addressFailure: (String) -> Unit)
}
