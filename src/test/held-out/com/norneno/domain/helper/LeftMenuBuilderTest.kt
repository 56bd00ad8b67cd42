package com.norneno.domain.helper

import com.norneno.data.dto.leftmenu.LeftMenuBasketItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.District
import com.norneno.data.dto.settings.Chat
import com.norneno.data.dto.settings.InfoSettings
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.ws.api.GsonProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LeftMenuBuilderTest {

    private fun settings(feedback: Boolean, chat: Chat?) =
        RegionalSettings(null, null, null, null, InfoSettings(null, false, false, feedback, null, false), null, null, chat)

    private fun district(phone: String?) =
        GsonProvider.gson.fromJson("""{"id": 1, "name": "Central", "phone": ${phone?.let { "\"$it\"" }}}""", District::class.java)

    @Test
    fun reviewsChatAndPhoneFollowTheSettingsAndTheDistrictAndBoldFollowsTheTheme() {
        val builder = LeftMenuBuilder(RuntimeEnvironment.getApplication())

        val full = builder.build(settings(true, Chat(1, "Support", null)), district("+7000"), true)
        assertEquals("Support", full.first { it.type == MenuTypeItem.CHAT }.title)
        assertEquals("+7000", full.first { it.type == MenuTypeItem.PHONE }.title)
        assertTrue(full.any { it.type == MenuTypeItem.REVIEWS })
        assertTrue(full.first { it.type == MenuTypeItem.BASKET } is LeftMenuBasketItem)
        assertTrue(full.filter { it.type != MenuTypeItem.DEVELOPER_SETTINGS }.all { it.bold })

        val plain = builder.build(settings(false, null), district(null), false)
        assertEquals(listOf(MenuTypeItem.MENU, MenuTypeItem.SALE, MenuTypeItem.BASKET, MenuTypeItem.ORDER_HISTORY,
            MenuTypeItem.NOTIFICATION, MenuTypeItem.PROFILE, MenuTypeItem.ABOUT, MenuTypeItem.SETTINGS,
            MenuTypeItem.LOCATION, MenuTypeItem.DEVELOPER_SETTINGS), plain.map { it.type })
        assertTrue(plain.none { it.bold })
    }
}
