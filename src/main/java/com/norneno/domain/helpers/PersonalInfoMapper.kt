/*
 * Each call finds the TextDataModelName that matches the field's name, then builds a
 * PersonalInfoModel from it: the group, required flag and length come straight from the TextData,
 * the hint from the name's hintResId, and the icon, keyboard type and view kind each come from a
 * `when` over that name. A name with no special case becomes a plain text edit row with icon 0.
 */
package com.norneno.domain.helpers

import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.TextData
import com.norneno.data.dto.personal.PersonalInfoModel
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleListItem
import com.norneno.utils.ResourceUtils
import android.text.InputType as TextType

/**
 * Turns a field the server asks for (its name is a TextDataModelName, in any case: `sender_name`,
 * `SENDER_NAME`) into a row of a TitleListView; an unknown name gives null.
 */
object PersonalInfoMapper {

    fun map(textData: TextData): TitleListItem? {
        // The enum values are scanned in order on every call and the first name that matches
        // without regard to case is used.
        val name = TextDataModelName.values().firstOrNull { it.name.equals(textData.name, ignoreCase = true) } ?: return null
        return PersonalInfoModel(
            name,
            textData.group,
            textData.required,
            textData.length,
            iconOf(name),
            inputTypeOf(name),
            null,
            ResourceUtils.getString(name.hintResId),
            null,
            viewTypeOf(name)
        )
    }

    /**
     * SPINNER, CLICK or EDIT decides how the row is filled in, and every name not listed falls to
     * EDIT.
     */
    private fun viewTypeOf(name: TextDataModelName) = when (name) {
        TextDataModelName.ADDRESS_TYPE, TextDataModelName.ADDRESS_DISTRICT, TextDataModelName.PAYMENT_TYPE -> InputType.SPINNER
        TextDataModelName.PICKUP, TextDataModelName.PRE_ORDER_PREPARE_FOR, TextDataModelName.PRE_ORDER_DELIVER_TO,
        TextDataModelName.SELECT_ADDRESS -> InputType.CLICK
        else -> InputType.EDIT
    }

    /**
     * These are android.text.InputType flags.
     */
    private fun inputTypeOf(name: TextDataModelName) = when (name) {
        TextDataModelName.SENDER_PHONE, TextDataModelName.RECIPIENT_PHONE -> TextType.TYPE_CLASS_PHONE
        // The email keyboard is the text class combined by bitwise or with the email-address
        // variation.
        TextDataModelName.SENDER_EMAIL -> TextType.TYPE_CLASS_TEXT or TextType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        // The number class without the signed or decimal flags takes unsigned whole numbers only,
        // for example 3 for FLOOR or 500 for CHANGE.
        TextDataModelName.CHANGE, TextDataModelName.PERSONS, TextDataModelName.FLOOR -> TextType.TYPE_CLASS_NUMBER
        else -> TextType.TYPE_CLASS_TEXT
    }

    /**
     * Any name not listed gets 0, which is not a drawable resource id.
     */
    private fun iconOf(name: TextDataModelName) = when (name) {
        TextDataModelName.SENDER_NAME, TextDataModelName.RECIPIENT_NAME, TextDataModelName.ADDRESS_NAME -> R.drawable.ic_person
        TextDataModelName.SENDER_PHONE, TextDataModelName.RECIPIENT_PHONE -> R.drawable.ic_telephone
        TextDataModelName.STREET, TextDataModelName.ZIP_CODE, TextDataModelName.PICKUP -> R.drawable.ic_mappin
        TextDataModelName.HOME, TextDataModelName.HOUSING, TextDataModelName.ADDRESS_TYPE -> R.drawable.ic_house
        TextDataModelName.APARTMENT, TextDataModelName.ENTRANCE, TextDataModelName.ENTRANCE_CODE -> R.drawable.ic_apartment
        TextDataModelName.FLOOR -> R.drawable.ic_floor
        TextDataModelName.COMMENT -> R.drawable.ic_comment
        TextDataModelName.CHANGE -> R.drawable.ic_change
        TextDataModelName.PAYMENT_TYPE -> R.drawable.ic_wallet
        TextDataModelName.PRE_ORDER_PREPARE_FOR, TextDataModelName.PRE_ORDER_DELIVER_TO -> R.drawable.ic_calendar
        TextDataModelName.ADDRESS_DISTRICT -> R.drawable.ic_city
        else -> 0
    }
}
