package com.norneno.presentation.feature.history.formatters

import android.content.Context
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.history.OrderTitleModel
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.helpers.OrderStatusHelper
import com.norneno.domain.utility.DateFormatter
import com.norneno.presentation.base.view.titlelist.TitleListItem

/**
 * Where an order goes and what its details screen lists. An order with a pickup address is a
 * pickup order; any other is delivered.
 */
object OrderPickupFormatter {

    /** The pickup point ("Main St 1 (Centre)"), else the delivery street and house; null without either. */
    fun format(order: Order): String? =
            order.pickupAddress?.getShowingPickupAddress()
                    ?: listOfNotNull(order.street, order.home).filter { it.isNotBlank() }.joinToString(", ").ifEmpty { null }

    /**
     * The details sections in screen order, keyed by their titles: common information, sender
     * (contact for a pickup order), recipient, delivery address, additional, basket and history of
     * operations. Empty values are left out and so are sections left without rows, except basket
     * and history, whose rows the details view adds itself.
     */
    fun buildSections(context: Context, order: Order): Map<String, List<TitleListItem>> {
        val isPickup = order.pickupAddress != null
        val dateFormat = DateFormatter.createDefault()
        val sections = LinkedHashMap<String, List<TitleListItem>>()

        fun section(field: PersonalFields, vararg rows: OrderTitleModel?) {
            val items = rows.filterNotNull()
            if (items.isNotEmpty()) sections[context.getString(field.getDescription(isPickup))] = items
        }

        fun row(name: TextDataModelName, icon: Int, value: String?): OrderTitleModel? =
                if (value.isNullOrBlank()) null else OrderTitleModel(name, icon, context.getString(name.hintResId), value)

        section(PersonalFields.COMMON_INFORMATION,
                row(TextDataModelName.ORDER_TIME, R.drawable.ic_calendar, dateFormat.format(order.date)),
                row(TextDataModelName.ORDER_STATUS, R.drawable.ic_done, OrderStatusHelper.getStatusText(order.status)),
                if (isPickup) row(TextDataModelName.PICKUP, R.drawable.ic_mappin, format(order))
                else row(TextDataModelName.ORDER_DISTRICT, R.drawable.ic_mappin, order.districtName),
                row(if (isPickup) TextDataModelName.PRE_ORDER_PREPARE_FOR else TextDataModelName.PRE_ORDER_DELIVER_TO,
                        R.drawable.ic_calendar, order.datePreOrder?.let { dateFormat.format(it) }),
                row(TextDataModelName.PAYMENT_TYPE, R.drawable.ic_wallet, order.paymentMethod))
        section(PersonalFields.SENDER,
                row(TextDataModelName.SENDER_NAME, R.drawable.ic_name, order.name),
                row(TextDataModelName.SENDER_PHONE, R.drawable.ic_telephone, order.phone))
        section(PersonalFields.RECIPIENT,
                row(TextDataModelName.RECIPIENT_NAME, R.drawable.ic_name, order.recipientName),
                row(TextDataModelName.RECIPIENT_PHONE, R.drawable.ic_telephone, order.recipientPhone))
        if (!isPickup) {
            section(PersonalFields.ADDRESS,
                    row(TextDataModelName.ZIP_CODE, R.drawable.ic_house, order.zipCode),
                    row(TextDataModelName.STREET, R.drawable.ic_house, order.street),
                    row(TextDataModelName.HOME, R.drawable.ic_house, order.home),
                    row(TextDataModelName.HOUSING, R.drawable.ic_house, order.housing),
                    row(TextDataModelName.ENTRANCE, R.drawable.ic_house, order.entrance),
                    row(TextDataModelName.ENTRANCE_CODE, R.drawable.ic_house, order.entranceCode),
                    row(TextDataModelName.FLOOR, R.drawable.ic_house, order.floor),
                    row(TextDataModelName.APARTMENT, R.drawable.ic_house, order.apartment))
        }
        section(PersonalFields.ADDITIONAL,
                row(TextDataModelName.PERSONS, R.drawable.ic_family, order.persons),
                row(TextDataModelName.CHANGE, R.drawable.ic_wallet, order.change),
                row(TextDataModelName.DISCOUNT, R.drawable.ic_discount, order.discount),
                row(TextDataModelName.COMMENT, R.drawable.ic_pencil, order.comment),
                row(TextDataModelName.POSTCARD, R.drawable.ic_pencil, order.postcard))
        sections[context.getString(PersonalFields.BASKET.getDescription())] = emptyList()
        sections[context.getString(PersonalFields.HISTORY_OPERATION.getDescription())] = emptyList()
        return sections
    }
}
