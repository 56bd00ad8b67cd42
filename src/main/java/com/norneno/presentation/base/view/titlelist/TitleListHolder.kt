/*
 * Wraps one title-list row and fills its icon and text input from a TitleListItem, then reads,
 * writes and toggles the entered value. bind sets the hint, the styling and, for phone and
 * referral-code fields, an input mask on the row's edit view.
 */
package com.norneno.presentation.base.view.titlelist

import android.view.View
import android.widget.ImageView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.settings.PhoneMaskProvider
import com.norneno.extensions.bindView
import com.norneno.extensions.setViewEnabled
import com.norneno.presentation.base.view.extensions.showMessage
import com.norneno.presentation.base.view.inputView.TextInputView
import com.norneno.presentation.utils.CodeMaskHelper
import com.norneno.presentation.utils.PhoneMaskHelper

data class TitleListHolder(val itemView: View) {
    val iconView: ImageView by itemView.bindView(R.id.title_list_item_icon)
    val textView: TextInputView by itemView.bindView(R.id.title_list_item_text)
    val divider: View by itemView.bindView(R.id.title_list_item_divider)

    fun bind(model: TitleListItem) {
        iconView.setImageResource(model.icon)
        textView.setTitleHint(model.title ?: "")
        textView.showMessage(model.message)
        textView.setIconClickEnabled(model.switchClick())
        textView.setRequired(model.requiredModel())
        // Bold is applied only when the model gives a value, so a null leaves the input's weight
        // as it was.
        model.textValueBold()?.let { valueBold -> textView.setTextValueBold(valueBold) }
        // A color of 0 means no color and leaves the current text color untouched.
        if (model.textColor() != 0) textView.setTextColor(model.textColor())

        // Phone fields get an input mask
        if (model.modelName == TextDataModelName.SENDER_PHONE ||
            model.modelName == TextDataModelName.RECIPIENT_PHONE ||
            model.modelName == TextDataModelName.CLIENT_PHONE)
            PhoneMaskHelper.attachPhoneMask(
                PhoneMaskProvider.getPhoneMask(model.forcePhoneMask()),
                textView.editView,
            )
        if (model.modelName == TextDataModelName.CLIENT_REFERRAL_CODE)
            CodeMaskHelper.attachCodeMask(textView.editView)
    }

    fun setValue(value: String) {
        textView.setTextValue(value, false)
    }

    fun setEnabled(isEnabled: Boolean) {
        // The container and the input both get the same flag.
        itemView.setViewEnabled(isEnabled)
        textView.setViewEnabled(isEnabled)
    }

    fun getValue(): String = textView.getTextValue()
}
