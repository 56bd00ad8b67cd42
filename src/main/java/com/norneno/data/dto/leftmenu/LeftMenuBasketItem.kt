/*
 * Basket entry of the left menu, fixed to MenuTypeItem.BASKET, with a mutable cost.
 */
package com.norneno.data.dto.leftmenu

class LeftMenuBasketItem(
    title: String,
    iconResId: Int,
    bold: Boolean = false
) : LeftMenuItem(MenuTypeItem.BASKET, title, iconResId, bold) {

    var cost: Double = 0.0
}
