package com.norneno.presentation.feature.auth.model

import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleListItem

/**
 * A row of the sign-in forms. [inputType] is an android.text.InputType value for the edit field;
 * [forceMask] applies the country's phone mask to a phone row even where the region turns masks off.
 */
data class AuthField(
    override val icon: Int,
    val field: TextDataModelName,
    val lblHint: String,
    val inputType: Int,
    val required: Boolean = true,
    override val inputViewType: InputType = InputType.EDIT,
    val forceMask: Boolean = true
) : TitleListItem {

    override val modelName: TextDataModelName
        get() = this.field

    override val title: String
        get() = lblHint

    override val inputTypeText: Int
        get() = inputType

    override val maxCount: Int
        get() = 0

    override fun requiredModel(): Boolean = required

    override fun forcePhoneMask(): Boolean = forceMask
}
