package com.norneno.data.dto.history

import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleListItem

/**
 * Read-only row for TitleListItem. Every entry reports InputType.TEXT and maxCount 0 (read only by
 * edit rows), and each other override returns its constructor value unchanged.
 */
data class OrderTitleModel(
    val dataModelName: TextDataModelName,
    val iconResId: Int,
    val fieldTitle: String,
    val value: String,
    val textColor: Int = 0,
    val textBold: Boolean? = null,
) : TitleListItem {
    override val modelName: TextDataModelName
        get() = dataModelName

    override val icon: Int
        get() = iconResId

    override val inputViewType: InputType
        get() = InputType.TEXT

    override val title: String
        get() = fieldTitle

    override val message: String
        get() = value

    override val maxCount: Int
        get() = 0

    override fun textColor(): Int = textColor

    override fun textValueBold(): Boolean? = textBold
}
