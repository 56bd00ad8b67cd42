package com.norneno.presentation.feature.menu.model

/**
 * What the menu header shows: the delivery terms of the chosen district.
 * [deliveryCost] is a price ("150") or a word ("free").
 */
class HeaderMenuModel(
    val minSum: Double,
    val isDeliveryTimeVisible: Boolean,
    val deliveryTime: Int,
    val isDeliveryCostVisible: Boolean,
    val deliveryCost: String,
    val isFreeDeliveryVisible: Boolean,
    val freeDeliverySum: Double
)
