package com.norneno.presentation.feature.settings.item

import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleListItem

/**
 * One row of the settings list: a clickable row showing its value, or a checkbox row.
 */
class SettingsItem(
    override val modelName: TextDataModelName,
    override val icon: Int,
    override val title: String,
    private val value: String?,
    override val inputViewType: InputType = InputType.CLICK,
    private val checked: Boolean = false
) : TitleListItem {

    override val message: String?
        get() = value

    override val maxCount: Int
        get() = 0

    override fun isCheckboxSelect(): Boolean = checked
}
