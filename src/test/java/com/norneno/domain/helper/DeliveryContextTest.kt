/*
 * Checks how DeliveryContext validates a city, district and delivery terms, and how it reads a
 * pickup point's working period for today. setUp initialises Bootstrap with the application before
 * each test, and the fixtures come from the domain helpers.
 */
package com.norneno.domain.helper

import com.norneno.common.Bootstrap
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.PickupMode
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.domain.city
import com.norneno.domain.deliveryInfo
import com.norneno.domain.district
import com.norneno.domain.everyDay
import com.norneno.domain.periodFromNow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeliveryContextTest {

    @Before
    fun setUp() {
        Bootstrap.getInstance().init(RuntimeEnvironment.getApplication())
    }

    /**
     * A null period gives the point no working time at all; any other period applies to every day.
     */
    private fun pickup(period: TimePeriod?) = PickupAddress(1, "Centre", "Main St 1", null, null, period?.let { everyDay(it) }, null)

    @Test
    fun validationRejectsAForeignDistrictNegativeSumsAPickupCityWithoutPointsAndUnreadableTimes() {
        val district = district()
        DeliveryContext(city(district), district, district.deliveryInfo).apply {
            validate()
            checkDeliveryTime()
            checkDeliveryAddress()
        }
        // The city holds only district 102, not the district passed in.
        assertThrows(IllegalStateException::class.java) { DeliveryContext(city(district(id = 102)), district, district.deliveryInfo).validate() }
        assertThrows(IllegalStateException::class.java) { DeliveryContext(city(district), district, deliveryInfo(cost = -1.0)).validate() }

        // A pickup-only city with no pickup points offers no delivery and has no valid address.
        val pickupOnly = DeliveryContext(city(district, mode = PickupMode.PICKUP), district, district.deliveryInfo)
        assertFalse(pickupOnly.isDeliveryAvailable())
        assertThrows(IllegalStateException::class.java) { pickupOnly.checkDeliveryAddress() }
        DeliveryContext(city(district, mode = PickupMode.PICKUP, pickups = listOf(pickup(null))), district, district.deliveryInfo).checkDeliveryAddress()

        // An hour past 24 and a single time with no end both fail to parse.
        for (period in listOf("25:00 - 26:00", "10:00")) {
            val late = district(workTime = everyDay(TimePeriod(period)))
            assertThrows(RuntimeException::class.java) { DeliveryContext(city(late), late, late.deliveryInfo).checkDeliveryTime() }
        }
    }

    @Test
    fun pickupPointIsOpenOnlyWithinTodaysPeriodIncludingOnesPastMidnight() {
        val district = district()
        val context = DeliveryContext(city(district), district, district.deliveryInfo)
        val now = periodFromNow(-60, 60)

        assertEquals(now, context.getWorkPeriod(pickup(now)))
        assertTrue(context.isOpened(pickup(now)))
        assertFalse(context.isOpened(pickup(periodFromNow(60, 120))))
        // The end lies before the start, so the period runs past midnight, and now falls in its
        // first part.
        assertTrue(context.isOpened(pickup(periodFromNow(-60, -120))))
        // A period of "-" counts as closed.
        assertFalse(context.isOpened(pickup(TimePeriod("-"))))
        assertNull(context.getWorkPeriod(pickup(null)))
        assertFalse(context.isOpened(pickup(null)))
    }
}
