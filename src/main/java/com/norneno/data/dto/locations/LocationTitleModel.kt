package com.norneno.data.dto.locations

import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleListItem

/**
 * A country, city or district row of the location screen: the chosen name shows as the row's
 * value, and the row opens its picker only while [enableClick] is true. Not a data class: the
 * TitleListView keys its rows by the item, and these fields change after the rows are bound.
 */
class LocationTitleModel(
    override val modelName: TextDataModelName,
    override val icon: Int,
    override val title: String,
    var locationName: String?,
    var enableClick: Boolean
) : TitleListItem {

    override val inputViewType: InputType
        get() = InputType.CLICK

    override val message: String?
        get() = locationName

    override val maxCount: Int
        get() = 0

    override fun switchClick(): Boolean = enableClick
}
