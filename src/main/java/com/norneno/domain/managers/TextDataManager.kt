package com.norneno.domain.managers

import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.settings.PhoneMaskProvider
import com.norneno.presentation.base.view.TextInputView2
import com.norneno.presentation.base.view.titlelist.TitleListItem
import com.norneno.presentation.utils.PhoneMaskHelper
import com.norneno.utils.ResourceUtils

/**
 * Checks the rows of a form in their order. Each check returns null when the form may be sent,
 * otherwise the message for the first row at fault: a required row left empty (a phone row holding
 * only the country's prefix counts as empty), or a phone that does not fill the country's mask.
 */
class TextDataManager {

    fun findFieldError(inputViews: Map<TitleListItem, TextInputView2>, phonePrefix: String?): String? {
        inputViews.forEach { (item, view) ->
            val value = view.getTextValue()
            val isPhone = item.modelName in PHONE_FIELDS
            val empty = value.isEmpty() ||
                (isPhone && phonePrefix != null && value.filter { it.isDigit() } == phonePrefix.filter { it.isDigit() })
            if (empty) {
                if (item.requiredModel()) return fieldMessage(R.string.general_error_field_empty, item)
                return@forEach
            }
            val mask = PhoneMaskProvider.getPhoneMask(item.forcePhoneMask())
            if (isPhone && mask != null && PhoneMaskHelper.validatePhone(value, mask) == null) {
                return fieldMessage(R.string.general_error_phone, item)
            }
        }
        return null
    }

    fun validate(inputViews: Map<TitleListItem, TextInputView2>, phonePrefix: String? = null): String? =
        findFieldError(inputViews, phonePrefix)

    private fun fieldMessage(messageRes: Int, item: TitleListItem) =
        ResourceUtils.getString(messageRes).format(item.title.orEmpty())

    private companion object {
        val PHONE_FIELDS = setOf(TextDataModelName.CLIENT_PHONE, TextDataModelName.SENDER_PHONE, TextDataModelName.RECIPIENT_PHONE)
    }
}
