package com.norneno.domain.helper

import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.PickupMode
import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.data.dto.delivery.WorkTime
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.District
import com.norneno.data.settings.AppSettings
import com.norneno.utils.ResourceUtils
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * The delivery terms of the chosen district and the work times, read in the city's time zone.
 * Days of a week are numbered 1 (Monday) to 7, as in the work-time JSON.
 */
class DeliveryContext(private val city: City, private val district: District, private val deliveryInfo: DeliveryInfo) {

    /**
     * Throws when the district is not one of the city's or its delivery sums are negative.
     */
    fun validate() {
        check(city.districts?.any { it.id == district.id } == true) { "District ${district.id} is not in city ${city.id}" }
        check(deliveryInfo.deliveryCost >= 0 && deliveryInfo.minSumOrder >= 0 && deliveryInfo.minSumFreeDelivery >= 0 && deliveryInfo.extraSum >= 0) {
            "Negative delivery sums in district ${district.id}"
        }
    }

    /**
     * Throws when a work or delivery period cannot be read ("HH:mm - HH:mm") or lies outside a day.
     */
    fun checkDeliveryTime() {
        val periods = workPeriods(district.workTime) + deliveryInfo.extraDayPeriods.orEmpty() +
                (if (deliveryInfo.isExtraTime) deliveryInfo.extraTimeDeliveryPeriods else emptyList())
        periods.forEach { check(it.begin in 0..DAY && it.end in 0..DAY) { "Period $it is outside a day" } }
    }

    /**
     * Throws when the city is pickup only and has no pickup point to order to.
     */
    fun checkDeliveryAddress() {
        check(city.mode != PickupMode.PICKUP || !city.pickupAddresses.isNullOrEmpty()) { "City ${city.id} has no pickup point" }
    }

    /**
     * False when the city or the regional settings allow pickup only.
     */
    fun isDeliveryAvailable(): Boolean = city.mode != PickupMode.PICKUP && AppSettings.getPickupMode() != PickupMode.PICKUP

    /**
     * Today's working hours of the pickup point as one period, or null when it has none for today.
     */
    fun getWorkPeriod(pickupAddress: PickupAddress): TimePeriod? = pickupAddress.workTime?.daysGlued?.getOrNull(today() - 1)

    fun isOpened(pickupAddress: PickupAddress): Boolean = workPeriods(pickupAddress.workTime, today()).any { isNow(it) }

    fun minOrderSum(): Double = if (isExtraMinSumNow()) deliveryInfo.extraSum else deliveryInfo.minSumOrder

    fun freeDeliverySum(): Double = deliveryInfo.minSumFreeDelivery

    /**
     * Delivery costs only in the paid-delivery mode.
     */
    fun deliveryPrice(): Double = if (deliveryInfo.isNotFreeDelivery) deliveryInfo.deliveryCost else 0.0

    /**
     * True when paid delivery becomes free from a sum.
     */
    fun isFreeDeliveryBySum(): Boolean = deliveryInfo.isNotFreeDelivery && deliveryInfo.minSumFreeDelivery > 0

    /**
     * Says that the other minimum sum applies now; null at other times.
     */
    fun minOrderMessage(): String? = if (isExtraMinSumNow()) ResourceUtils.getString(R.string.delivery_extra_minimum_sum) else null

    /**
     * The other minimum sum applies on its days (every day when none are given) within its periods
     * (all day when none are given).
     */
    private fun isExtraMinSumNow(): Boolean {
        if (!deliveryInfo.isExtraMinSum) return false
        val days = deliveryInfo.extraSumDays.orEmpty()
        val periods = deliveryInfo.extraDayPeriods.orEmpty()
        return (days.isEmpty() || today() in days) && (periods.isEmpty() || periods.any { isNow(it) })
    }

    /**
     * The split periods of one day (1..7), or of every day when day is null; the glued period when
     * a day has no split ones.
     */
    private fun workPeriods(workTime: WorkTime?, day: Int? = null): List<TimePeriod> {
        workTime ?: return emptyList()
        val days = if (day == null) 1..7 else day..day
        return days.flatMap { workTime.days?.getOrNull(it - 1)?.periods ?: listOfNotNull(workTime.daysGlued?.getOrNull(it - 1)) }
    }

    /**
     * A period whose end is not after its begin runs past midnight ("18:00 - 02:00", "10:00 - 00:00").
     */
    private fun isNow(period: TimePeriod): Boolean {
        if (period.isDayOff()) return false
        val now = timeOfDay()
        return if (period.end > period.begin) now >= period.begin && now < period.end
        else now >= period.begin || now < period.end
    }

    private fun now(): Calendar = Calendar.getInstance(TimeZone.getTimeZone(city.timeZone))

    private fun today(): Int = (now().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1

    private fun timeOfDay(): Long = now().let {
        TimeUnit.HOURS.toMillis(it.get(Calendar.HOUR_OF_DAY).toLong()) + TimeUnit.MINUTES.toMillis(it.get(Calendar.MINUTE).toLong())
    }

    companion object {
        private val DAY = TimeUnit.DAYS.toMillis(1)
    }
}
