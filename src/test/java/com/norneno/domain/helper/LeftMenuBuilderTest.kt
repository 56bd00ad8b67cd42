/*
 * Checks that LeftMenuBuilder turns regional settings and an optional district into the ordered
 * left-menu items. Reviews and chat appear only when the settings enable them, and a phone item
 * appears only when a district is given.
 */
package com.norneno.domain.helper

import com.norneno.common.Bootstrap
import com.norneno.data.dto.leftmenu.LeftMenuBasketItem
import com.norneno.data.dto.leftmenu.MenuTypeItem.*
import com.norneno.data.dto.settings.Chat
import com.norneno.data.dto.settings.InfoSettings
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.domain.district
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LeftMenuBuilderTest {

    /**
     * Only the feedback flag and the chat vary; everything else is null or false.
     */
    private fun settings(feedback: Boolean, chat: Chat?) =
            RegionalSettings(null, null, null, null, InfoSettings(null, false, false, feedback, null, false), null, null, chat)

    @Test
    fun itemsFollowTheRegionalSettingsAndTheDistrictPhone() {
        val app = RuntimeEnvironment.getApplication()
        Bootstrap.getInstance().init(app)
        val builder = LeftMenuBuilder(app)

        val plain = builder.build(settings(feedback = false, chat = null), district(), boldText = true)
        assertEquals(listOf(MENU, SALE, BASKET, ORDER_HISTORY, NOTIFICATION, PROFILE, ABOUT, SETTINGS, LOCATION, PHONE, DEVELOPER_SETTINGS),
                plain.map { it.type })
        assertTrue(plain.single { it.type == BASKET } is LeftMenuBasketItem)
        assertEquals("+70000000101", plain.single { it.type == PHONE }.title)
        // With bold text on, every item except the developer settings is bold.
        assertEquals(listOf(DEVELOPER_SETTINGS), plain.filter { !it.bold }.map { it.type })

        val full = builder.build(settings(feedback = true, chat = Chat(1, "Support", null)), null, boldText = false)
        // Without a district the phone item disappears, and feedback on with a chat present adds
        // reviews before chat.
        assertEquals(listOf(REVIEWS, CHAT), full.map { it.type }.filter { it == REVIEWS || it == CHAT || it == PHONE })
        assertEquals("Support", full.single { it.type == CHAT }.title)
    }
}
