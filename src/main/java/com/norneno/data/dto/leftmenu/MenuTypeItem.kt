package com.norneno.data.dto.leftmenu

/**
 * The entries of the left menu. [fragmentTag] is the simple class name of the screen shown for
 * the type, so it equals that fragment's `getFragmentTag()` and MainActivity finds the fragment it
 * added. Types that open no screen of their own fall back to MainFragment.
 */
enum class MenuTypeItem(private val fragmentTag: String) {
    HEADER("MainFragment"),
    MENU("MenuFragment"),
    SALE("SaleFragment"),
    REVIEWS("FeedbackFragment"),
    NOTIFICATION("NotificationFragment"),
    ORDER_HISTORY("OrderHistoryFragment"),
    CHAT("ChatFragment"),
    BASKET("BasketFragment"),
    ABOUT("AboutFragment"),
    SETTINGS("SettingsFragment"),
    PROFILE("UserFragment"),
    LOCATION("MainFragment"),
    PHONE("MainFragment"),
    DEVELOPER_SETTINGS("MainFragment");

    fun getFragmentTag(): String = fragmentTag
}
