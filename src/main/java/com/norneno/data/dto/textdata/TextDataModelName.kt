/*
 * Enumerates the keys for text data entries, pairing each with an Android string resource ID
 * exposed as hintResId. The entries fall into groups: sender and delivery-address fields, order
 * history, client profile, developer settings, and app settings, with TEST last.
 */
package com.norneno.data.dto.textdata

import com.NorneNo.TolyattiShinsei.R

/**
 * Entries declared without an argument, such as COUNTRY, ORDER_HISTORY and the DEVELOPER_SETTINGS_
 * group, get R.string.app_name as their hint. hintResId therefore does not tell those entries
 * apart.
 */
enum class TextDataModelName(val hintResId: Int = R.string.app_name) {
    SENDER_NAME(R.string.personal_info_name),
    SENDER_PHONE(R.string.personal_info_mobile),
    SENDER_EMAIL(R.string.personal_info_email),
    RECIPIENT_NAME(R.string.personal_info_recipient_name),
    RECIPIENT_PHONE(R.string.personal_info_recipient_phone),
    POSTCARD(R.string.personal_info_greeting_card),
    STREET(R.string.personal_info_street),
    HOME(R.string.personal_info_house),
    HOUSING(R.string.personal_info_corpus),
    ENTRANCE(R.string.personal_info_entrance),
    ENTRANCE_CODE(R.string.personal_info_entrance_code),
    FLOOR(R.string.personal_info_floor),
    APARTMENT(R.string.personal_info_apartment),
    DISCOUNT(R.string.personal_info_discount),
    PERSONS(R.string.personal_info_person),
    COMMENT(R.string.personal_info_comment),
    CHANGE(R.string.personal_info_sdachas),
    ADDRESS_NAME(R.string.address_name),
    ADDRESS_TYPE(R.string.address_type),
    ADDRESS_DISTRICT(R.string.location_district),
    SELECT_ADDRESS(R.string.personal_info_select_chose_address),
    PAYMENT_TYPE(R.string.personal_info_payment_methods_selected),
    PRE_ORDER_DELIVER_TO(R.string.personal_info_deliver_to),
    PRE_ORDER_PREPARE_FOR(R.string.personal_info_prepare_for),
    PICKUP(R.string.personal_info_address_pickup),
    SELECT_LOCATION(R.string.title_change_location),
    ZIP_CODE(R.string.personal_info_zip_code),
    /**
     * COUNTRY, CITY and DISTRICT take no resource, so all three share the app_name default.
     */
    COUNTRY,
    CITY,
    DISTRICT,

    ORDER_TIME(R.string.history_details_date),
    ORDER_STATUS(R.string.history_details_status),
    ORDER_HISTORY,
    ORDER_DISTRICT(R.string.history_details_delivery_district),
    ORDER_DISCOUNT(R.string.history_details_discount),
    ORDER_DISCOUNT_PICKUP(R.string.history_details_discount_pickup),
    ORDER_TOTAL(R.string.history_details_total),
    ORDER_BONUSES_ACCRUAL,
    ORDER_BONUSES_WITHDRAW,

    CLIENT_USER_ID(R.string.client_id),
    /**
     * CLIENT_PHONE reuses the resource of SENDER_PHONE, and CLIENT_NAME reuses that of
     * SENDER_NAME. Looking up an entry by hintResId is therefore ambiguous.
     */
    CLIENT_PHONE(R.string.personal_info_mobile),
    CLIENT_NAME(R.string.personal_info_name),
    CLIENT_BIRTHDAY(R.string.auth_birthday),
    CLIENT_REFERRAL_CODE(R.string.bonus_referral_code),
    CLIENT_BALANCE(R.string.bonus_balance),
    CLIENT_ADDRESSES(R.string.client_addresses),

    DEVELOPER_SETTINGS_ZONE,
    DEVELOPER_SETTINGS_POINT_ID,
    DEVELOPER_SETTINGS_SESSION,

    SETTINGS_THEME(R.string.settings_theme),
    SETTINGS_NEW_YEAR(R.string.general_snowfall),

    /**
     * Ordinals follow declaration order, so inserting an entry above TEST shifts the ordinal of
     * every later entry.
     */
    TEST;
}
