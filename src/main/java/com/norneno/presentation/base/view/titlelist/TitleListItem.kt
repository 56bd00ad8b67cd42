/*
 * Describes one row of TitleListView: its model name, title, icon and input type are read when the
 * row is bound. Defaulted properties and flags let implementations override only what differs;
 * icon defaults to 0, which IconSizer treats as no drawable.
 */
package com.norneno.presentation.base.view.titlelist

import android.support.annotation.ColorRes
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputType

interface TitleListItem {
    val modelName: TextDataModelName

    val title: String?
    val icon: Int
        get() = 0

    val inputViewType: InputType

    val message: String?
        get() = null
    val inputTypeText: Int
        get() = 0
    val maxCount: Int
    val autoFillTypeText: String?
        get() = null

    fun forcePhoneMask(): Boolean = false
    fun isCheckboxSelect(): Boolean = false
    fun isEnableMaxCountMask(): Boolean = true
    fun requiredModel(): Boolean = false
    fun switchClick(): Boolean = true
    fun transparentBackground(): Boolean = false
    @ColorRes
    fun textColor(): Int = 0
    fun textValueBold(): Boolean? = null
}
