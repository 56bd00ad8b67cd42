package com.norneno.presentation.feature.user.model

import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleListItem

/** A profile row: its value is shown as the row's text. */
data class UserField(
    override val modelName: TextDataModelName,
    override val icon: Int,
    override val title: String,
    val value: String?,
    override val inputViewType: InputType = InputType.TEXT
) : TitleListItem {

    override val maxCount: Int
        get() = 0
}
