package com.norneno.domain.helpers

import com.norneno.domain.managers.TextDataManager
import com.norneno.presentation.base.view.TextInputView2
import com.norneno.presentation.base.view.titlelist.TitleListItem

/**
 * The address form may be saved when every required row (name, type, district and the address
 * fields the region marks required) is filled; otherwise the message for the first empty one.
 */
class AddressValidator {

    private val textDataManager = TextDataManager()

    fun validate(inputViews: Map<TitleListItem, TextInputView2>, phonePrefix: String?): String? =
        textDataManager.validate(inputViews, phonePrefix)
}
