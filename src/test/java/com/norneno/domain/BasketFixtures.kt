package com.norneno.domain

import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.PickupMode
import com.norneno.data.dto.bonuses.BonusItem
import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.data.dto.delivery.WorkTime
import com.norneno.data.dto.foods.CartSettings
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.foods.SelectType
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.District
import com.norneno.domain.helper.DeliveryContext
import com.norneno.domain.managers.BasketCalculator
import com.norneno.domain.managers.DefaultPriceRule
import java.text.SimpleDateFormat
import java.util.TimeZone

/* First-commit DTOs built in code for the basket and delivery tests. */

const val TIME_ZONE = "Europe/Samara"

fun parameter(id: Int, cost: Double, vararg modifiers: Modifier) = FoodParameter().apply {
    parameterId = id
    this.cost = cost
    if (modifiers.isNotEmpty()) categoryModifiers = listOf(CategoryModifiers(1, "Extras", modifiers.toList(), false, SelectType.ALL_UNLIMITED, 0, 10))
}

fun food(id: Int, vararg parameters: FoodParameter, cartSettings: CartSettings? = null, bonuses: BonusItem? = null) =
        Food(id = id, name = "Food $id", parameters = parameters.toList(), cartSettings = cartSettings, bonuses = bonuses)

/** The chosen parameter's modifier with this id, as the menu's modifier screen changes it. */
fun Food.modifier(id: Int): Modifier = chosenParameter.categoryModifiers!!.flatMap { it.modifiers!! }.first { it.id == id }

/** Sets the food's count and hands it to the cart, as the menu's + and − do. */
fun Cart.put(food: Food, count: Int) {
    food.parameterCount = count
    addFood(food)
}

fun deliveryInfo(cost: Double = 100.0, minSum: Double = 500.0, freeFrom: Double = 1500.0, paid: Boolean = true,
                 extraSum: Double = 0.0, extraDays: List<Int>? = null, extraPeriods: List<TimePeriod>? = null) =
        DeliveryInfo(45, 0, emptyList(), false, cost, minSum, freeFrom, paid, extraSum, extraDays, extraPeriods, extraSum > 0)

fun district(info: DeliveryInfo = deliveryInfo(), workTime: WorkTime? = null, id: Int = 101) =
        District(id, "Centre", "+70000000101", workTime, info)

fun city(vararg districts: District, mode: PickupMode = PickupMode.DELIVERY, pickups: List<PickupAddress>? = null) =
        City(1, 11, 1, "Town", TIME_ZONE, mode, ArrayList(districts.toList()), pickups)

fun calculator(district: District = district(), city: City = city(district)) =
        BasketCalculator(DeliveryContext(city, district, district.deliveryInfo), DefaultPriceRule())

/** A period from [fromMinutes] to [toMinutes] away from now, in the city's time zone. */
fun periodFromNow(fromMinutes: Int, toMinutes: Int): TimePeriod {
    val format = SimpleDateFormat("HH:mm").apply { timeZone = TimeZone.getTimeZone(TIME_ZONE) }
    val now = System.currentTimeMillis()
    return TimePeriod("${format.format(now + fromMinutes * 60_000L)} - ${format.format(now + toMinutes * 60_000L)}")
}

/** The same glued period on every day of the week. */
fun everyDay(period: TimePeriod) = WorkTime(emptyList(), List(7) { period })
