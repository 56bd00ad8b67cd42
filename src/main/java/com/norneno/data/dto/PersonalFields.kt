/*
 * Names the sections of personal-info and history-detail screens, and maps each to a string
 * resource id through getDescription. SENDER, RECIPIENT, ADDRESS, ADDITIONAL and PREPAYMENT take
 * JSON names from SerializedName. COMMON_INFORMATION, BASKET and HISTORY_OPERATION have none, so
 * Gson matches them by constant name.
 */
package com.norneno.data.dto

import com.NorneNo.TolyattiShinsei.R
import com.google.gson.annotations.SerializedName

enum class PersonalFields {
    COMMON_INFORMATION {
        override fun getDescription(contact: Boolean) = R.string.history_details_common_information
    },

    @SerializedName("sender")
    SENDER {
        // Only SENDER uses the contact flag: true gives personal_info_contact and false gives
        // personal_info_sender, and false applies when callers omit the argument.
        override fun getDescription(contact: Boolean) = when (contact) {
            true -> R.string.personal_info_contact
            false -> R.string.personal_info_sender
        }
    },

    @SerializedName("recipient")
    RECIPIENT {
        override fun getDescription(contact: Boolean) = R.string.personal_info_recipient
    },

    @SerializedName("address")
    ADDRESS {
        override fun getDescription(contact: Boolean) = R.string.personal_info_delivery_address
    },

    @SerializedName("additional")
    ADDITIONAL {
        override fun getDescription(contact: Boolean) = R.string.personal_info_additional
    },

    @SerializedName("prepayment")
    PREPAYMENT {
        override fun getDescription(contact: Boolean) = R.string.personal_info_pre_payment
    },

    BASKET {
        override fun getDescription(contact: Boolean) = R.string.history_details_basket
    },

    HISTORY_OPERATION {
        override fun getDescription(contact: Boolean) = R.string.history_details_history_operation
    };

    /**
     * @param [contact] is a flag for updating the name for the mode
     */
    abstract fun getDescription(contact: Boolean = false): Int
}
