package com.norneno.domain.helper

import android.content.Context
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.leftmenu.LeftMenuBasketItem
import com.norneno.data.dto.leftmenu.LeftMenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.District
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.settings.AppSettings
import com.norneno.utils.TextUtils2

/**
 * The items of the left menu for the regional settings and the chosen district.
 */
class LeftMenuBuilder(private val context: Context) {

    /**
     * Reviews only where the region supports feedback, chat only when the settings hold one (under
     * its own name), the phone only when the district has one (shown as its number). The basket
     * item starts at 0; the developer-settings row comes last and shows no title or icon.
     */
    fun build(regionalSettings: RegionalSettings, district: District?, boldText: Boolean): List<LeftMenuItem> {
        val items = mutableListOf<LeftMenuItem>()
        fun add(type: MenuTypeItem, title: Int, icon: Int) = items.add(LeftMenuItem(type, context.getString(title), icon, boldText))

        add(MenuTypeItem.MENU, TextUtils2.getTitleResId(AppSettings.AppConfigHolder.getMenuTitleType()), R.drawable.side_menu)
        add(MenuTypeItem.SALE, R.string.title_sales, R.drawable.side_sale)
        items.add(LeftMenuBasketItem(context.getString(R.string.title_basket), R.drawable.side_basket, boldText))
        add(MenuTypeItem.ORDER_HISTORY, R.string.title_order_history, R.drawable.side_history)
        add(MenuTypeItem.NOTIFICATION, R.string.title_notifications, R.drawable.side_notification)
        if (regionalSettings.info?.isSupportFeedback == true) add(MenuTypeItem.REVIEWS, R.string.title_reviews, R.drawable.side_reviews)
        regionalSettings.chat?.let { items.add(LeftMenuItem(MenuTypeItem.CHAT, it.name, R.drawable.side_chat, boldText)) }
        add(MenuTypeItem.PROFILE, R.string.side_profile, R.drawable.side_profile)
        add(MenuTypeItem.ABOUT, R.string.title_about, R.drawable.side_about)
        add(MenuTypeItem.SETTINGS, R.string.side_menu_settings_title, R.drawable.side_settings)
        add(MenuTypeItem.LOCATION, R.string.title_change_location, R.drawable.side_location)
        district?.phone?.let { items.add(LeftMenuItem(MenuTypeItem.PHONE, it, R.drawable.side_phone, boldText)) }
        items.add(LeftMenuItem(MenuTypeItem.DEVELOPER_SETTINGS, "", 0))
        return items
    }
}
