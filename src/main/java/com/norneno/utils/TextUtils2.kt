package com.norneno.utils

import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.ActivityField

/**
 * Texts that depend on the chain's field of activity.
 */
object TextUtils2 {

    /** The title of the menu screen: a menu for food and drink (and when unknown), a catalogue otherwise. */
    fun getTitleResId(field: ActivityField?): Int = when (field) {
        ActivityField.FLOWERS, ActivityField.OTHER -> R.string.title_catalog
        else -> R.string.title_menu
    }
}
