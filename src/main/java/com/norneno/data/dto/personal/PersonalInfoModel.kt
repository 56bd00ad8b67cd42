/*
 * Describes one input field and exposes it as a TitleListItem by forwarding each interface member
 * to a constructor value.
 */
package com.norneno.data.dto.personal

import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleListItem

/**
 * isRequired, length and maskCount are var, and the getters below read them on every access, so
 * changing them after construction changes what the list item reports.
 */
data class PersonalInfoModel(
    val name: TextDataModelName,
    val group: PersonalFields?,
    var isRequired: Boolean,
    var length: Int,
    val iconRes: Int,
    val inputType: Int,
    val autoFillType: String?,
    val hint: String,
    val inputMessage: String?,
    val textInputViewType: InputType,
    var maskCount: Boolean = true
) : TitleListItem {

    override val icon: Int
        get() = iconRes

    override val modelName: TextDataModelName
        get() = name

    override val inputViewType: InputType
        get() = textInputViewType

    override val title: String
        get() = hint

    /**
     * A null inputMessage becomes an empty string, so message is never null.
     */
    override val message: String
        get() = inputMessage ?: ""

    override val inputTypeText: Int
        get() = inputType

    override val autoFillTypeText: String?
        get() = autoFillType

    override val maxCount: Int
        get() = length

    override fun isEnableMaxCountMask(): Boolean = maskCount

    override fun requiredModel() = isRequired
}
