/*
 * Holds one user's sender, recipient, order and address strings as mutable properties. setData and
 * getData map each TextDataModelName key to one property, so callers can read and write fields by
 * key instead of by name. Address keys go to the nested Address object, and clear resets every
 * property.
 */
package com.norneno.data.dto

import com.norneno.data.dto.address.Address
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.dto.textdata.TextDataModelName.*

data class User(
        var name: String? = null,
        var phone: String? = null,
        var email: String? = null,
        var recipientName: String? = null,
        var recipientPhone: String? = null,
        var discount: String? = null,
        var promoCode: String? = null,
        var comment: String? = null,
        var address: Address = Address()
) {

    // Null keys and keys with no branch leave the user unchanged; promoCode has no key here, so it
    // is only set directly.
    fun setData(dataModelName: TextDataModelName?, value: String) {
        if (dataModelName == null) return

        when (dataModelName) {
            SENDER_NAME -> name = value
            SENDER_PHONE -> phone = value
            SENDER_EMAIL -> email = value
            RECIPIENT_NAME -> recipientName = value
            RECIPIENT_PHONE -> recipientPhone = value
            // These branches change the current Address in place, so any other holder of the same
            // Address reference sees the new values.
            ZIP_CODE -> address.zipCode = value
            STREET -> address.street = value
            HOME -> address.home = value
            HOUSING -> address.housing = value
            ENTRANCE -> address.entrance = value
            ENTRANCE_CODE -> address.entranceCode = value
            FLOOR -> address.floor = value
            APARTMENT -> address.apartment = value
            COMMENT -> comment = value
            DISCOUNT -> discount = value
            else -> {
            }
        }
    }

    // Null comes back for a null key, an unmapped key or an unset property, so null alone cannot
    // tell these apart; after setData(ZIP_CODE, "101000"), getData(ZIP_CODE) returns "101000".
    fun getData(dataModelName: TextDataModelName?): String? {
        return when (dataModelName) {
            SENDER_NAME -> name
            SENDER_PHONE -> phone
            SENDER_EMAIL -> email
            RECIPIENT_NAME -> recipientName
            RECIPIENT_PHONE -> recipientPhone
            ZIP_CODE -> address.zipCode
            STREET -> address.street
            HOME -> address.home
            HOUSING -> address.housing
            ENTRANCE -> address.entrance
            ENTRANCE_CODE -> address.entranceCode
            FLOOR -> address.floor
            APARTMENT -> address.apartment
            DISCOUNT -> discount
            COMMENT -> comment
            else -> null
        }
    }

    fun clear(){
        name = null
        phone = null
        email = null
        recipientName = null
        recipientPhone = null
        discount = null
        promoCode = null
        comment = null
        // A new Address replaces the old one instead of clearing its fields, so code still holding
        // the previous Address keeps its old values.
        address = Address()
    }
}
