/*
 * Works through BasketCalculator, DefaultPriceRule and BasketTotals on small carts: line sums with
 * modifiers, delivery cost and its free threshold, pickup and item discounts, the minimum order,
 * and paying and earning bonuses. Regional settings are stored in AppSettings, and each regional
 * call replaces the previous one. The default district from the helpers charges 100 for delivery
 * and requires a 500 minimum.
 */
package com.norneno.domain.managers

import com.norneno.common.Bootstrap
import com.norneno.data.dto.Client
import com.norneno.data.dto.DiscountType
import com.norneno.data.dto.PickupMode
import com.norneno.data.dto.bonuses.Accrual
import com.norneno.data.dto.bonuses.BonusItem
import com.norneno.data.dto.bonuses.BonusesSettings
import com.norneno.data.dto.bonuses.RuleSettings
import com.norneno.data.dto.bonuses.Withdraw
import com.norneno.data.dto.foods.CartSettings
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.settings.InfoSettings
import com.norneno.data.dto.settings.ItemsSettings
import com.norneno.data.dto.settings.PickupDiscount
import com.norneno.data.dto.settings.PickupSettings
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.settings.AppSettings
import com.norneno.data.storage.AuthHolder
import com.norneno.domain.Cart
import com.norneno.domain.calculator
import com.norneno.domain.city
import com.norneno.domain.deliveryInfo
import com.norneno.domain.district
import com.norneno.domain.food
import com.norneno.domain.logic.BasketTotals
import com.norneno.domain.modifier
import com.norneno.domain.parameter
import com.norneno.domain.periodFromNow
import com.norneno.domain.put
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
class BasketCalculatorTest {

    private val cart = Cart()
    /**
     * Leaves a food out of the free-delivery sum while it still counts for the minimum and for
     * discounts.
     */
    private val noFreeDelivery = CartSettings(minimumSum = true, discount = true, freeDelivery = false)

    @Before
    fun setUp() {
        Bootstrap.getInstance().init(RuntimeEnvironment.getApplication())
    }

    /**
     * Builds the whole RegionalSettings anew, so any argument left out is null or 0 rather than
     * kept from the last call.
     */
    private fun regional(pickup: PickupSettings? = null, itemsDiscount: Int = 0, bonuses: BonusesSettings? = null, mode: PickupMode? = null) =
            AppSettings.setRegionalSettings(RegionalSettings(null, null, pickup, ItemsSettings(itemsDiscount),
                    InfoSettings(null, false, false, false, mode, false), bonuses, null, null))

    @Test
    fun totalIsLinesWithModifiersPlusDeliveryWhichPickupLeavesOut() {
        val pizza = food(1, parameter(10, 300.0, Modifier(5, "Cheese", 50.0)))
        pizza.modifier(5).setFoodCount(1)
        cart.put(pizza, 2)
        cart.put(food(2, parameter(20, 200.0)), 1)
        val calculator = calculator()

        // (300 plus 50 for the cheese) × 2 = 700.
        assertEquals(700.0, calculator.calculateItemSum(cart.getItems()[0]), 0.0)
        assertEquals(900.0, calculator.getSum(cart), 0.0)
        assertEquals(100.0, calculator.getDeliveryCost(cart, false, 0.0), 0.0)
        // 700 plus 200 for the second food makes 900, plus 100 for delivery.
        assertEquals(1000.0, calculator.getTotal(cart), 0.0)
        assertEquals(1000.0, calculator.calculate(cart), 0.0)
        // Passing true for pickup drops the 100.
        assertEquals(900.0, calculator.getTotal(cart, true, 0.0), 0.0)

        // In a pickup-only region the total leaves delivery out without a pickup choice.
        regional(mode = PickupMode.PICKUP)
        assertEquals(900.0, calculator.getTotal(cart), 0.0)
        assertEquals(0.0, calculator.getDeliveryCost(cart, false, 0.0), 0.0)
    }

    @Test
    fun deliveryIsFreeFromItsSumOfQualifyingLinesAndOutsideThePaidMode() {
        cart.put(food(1, parameter(10, 900.0)), 1)
        cart.put(food(2, parameter(20, 200.0), cartSettings = noFreeDelivery), 1)
        val calculator = calculator(district(deliveryInfo(freeFrom = 1000.0)))
        // Only 900 counts towards the 1000 threshold, since food 2 is left out.
        assertEquals(100.0, calculator.getDeliveryCost(cart, false, 0.0), 0.0)

        cart.put(food(3, parameter(30, 100.0)), 1)
        // 900 plus 100 reaches 1000, so delivery is free.
        assertEquals(0.0, calculator.getDeliveryCost(cart, false, 0.0), 0.0)
        // The part paid with bonuses counts towards the sum only when the bonus settings say so.
        assertEquals(100.0, calculator.getDeliveryCost(cart, false, 50.0), 0.0)
        // Without this setting, 1000 less the 50 in bonuses gives 950, below the threshold; with
        // the fifth argument set to true the full 1000 counts.
        regional(bonuses = BonusesSettings(true, null, null, null, true, null))
        assertEquals(0.0, calculator.getDeliveryCost(cart, false, 50.0), 0.0)

        // A district whose delivery is not in the paid mode charges nothing, even far below its
        // threshold.
        assertEquals(0.0, calculator(district(deliveryInfo(freeFrom = 5000.0, paid = false))).getDeliveryCost(cart, false, 0.0), 0.0)
    }

    @Test
    fun pickupDiscountAppliesFromItsSumToDiscountableLinesAndSumsOnlyWhenSetSo() {
        cart.put(food(1, parameter(10, 1000.0)), 1)
        cart.put(food(2, parameter(20, 200.0), cartSettings = CartSettings(minimumSum = true, discount = false, freeDelivery = true)), 1)
        // A threshold of 0 keeps delivery free throughout, so only discounts change the totals.
        val calculator = calculator(district(deliveryInfo(freeFrom = 0.0)))
        val rule = DefaultPriceRule()

        regional(PickupSettings(true, 0.0, PickupDiscount(10.0, false, DiscountType.PERCENT, 500.0)), itemsDiscount = 5)
        // Without pickup, only the 5% item discount applies, and only to the discountable 1000
        // line: 50.
        assertEquals(50.0, rule.getDiscount(cart, calculator, false), 0.0)
        // With pickup, the 10% pickup discount on 1000 gives 100, and the 50 is not added because
        // the summing flag is off.
        assertEquals(100.0, rule.getDiscount(cart, calculator, true), 0.0)
        assertEquals(1100.0, calculator.getTotal(cart, true, 0.0), 0.0)

        regional(PickupSettings(true, 0.0, PickupDiscount(10.0, true, DiscountType.PERCENT, 500.0)), itemsDiscount = 5)
        // With the summing flag on, the result is 100 plus 50.
        assertEquals(150.0, rule.getDiscount(cart, calculator, true), 0.0)

        regional(PickupSettings(true, 0.0, PickupDiscount(300.0, false, DiscountType.FIXED, 2000.0)))
        // The basket is below the 2000 from which the fixed discount starts.
        assertEquals(0.0, rule.getDiscount(cart, calculator, true), 0.0)
        regional(PickupSettings(false, 0.0, PickupDiscount(300.0, false, DiscountType.FIXED, 0.0)))
        assertEquals(0.0, rule.getDiscount(cart, calculator, true), 0.0)
    }

    @Test
    fun minimumSumCountsQualifyingLinesAndRisesAtItsOtherTimes() {
        cart.put(food(1, parameter(10, 400.0)), 1)
        cart.put(food(2, parameter(20, 200.0), cartSettings = CartSettings(minimumSum = false, discount = true, freeDelivery = true)), 1)
        // BasketTotals reads the cart on every call, so the line added below shows up without
        // building a new instance.
        val totals = BasketTotals(cart, calculator())
        // Only the 400 line counts because the 200 line is left out, and 400 is below 500.
        assertFalse(totals.isMinSumReached())
        assertNull(totals.deliveryTerms().minOrderMessage())
        cart.put(food(3, parameter(30, 100.0)), 1)
        assertTrue(totals.isMinSumReached())

        // An 800 minimum on all seven days, in a period around now, replaces the usual 500.
        val evening = deliveryInfo(extraSum = 800.0, extraDays = (1..7).toList(), extraPeriods = listOf(periodFromNow(-60, 60)))
        val eveningTotals = BasketTotals(cart, calculator(district(evening)))
        assertEquals(800.0, eveningTotals.deliveryTerms().minOrderSum(), 0.0)
        assertFalse(eveningTotals.isMinSumReached())
        assertEquals("A higher minimum order applies at this time", eveningTotals.deliveryTerms().minOrderMessage())
        val later = deliveryInfo(extraSum = 800.0, extraPeriods = listOf(periodFromNow(60, 120)))
        // The same raise in a period starting an hour from now leaves the minimum at 500.
        assertEquals(500.0, calculator(district(later)).deliveryContext.minOrderSum(), 0.0)
    }

    @Test
    fun bonusPaymentIsLimitedByPercentAndBalanceAndEarningFollowsTheRules() {
        cart.put(food(1, parameter(10, 800.0)), 1)
        cart.put(food(2, parameter(20, 200.0), bonuses = BonusItem(accrual = false, withdraw = false)), 1)
        val calculator = calculator(district(deliveryInfo(freeFrom = 0.0)))
        // Bonuses are earned at 10% of the sum, and withdrawal is capped at 50% of the qualifying
        // lines. accrueWhenPaying decides whether an order paid partly with bonuses still earns
        // any.
        fun rules(accrueWhenPaying: Boolean) = regional(bonuses = BonusesSettings(true, null, null, null, null,
                RuleSettings(Accrual(null, null, null, accrueWhenPaying, true, 10.0, null), Withdraw(50))))

        rules(accrueWhenPaying = false)
        AuthHolder.setToken("token-1")
        AuthHolder.setClient(Client("1", null, "Ann", null, null, 300.0))
        // The 50% cap on the 800 line is 400, so here the balance of 300 is the limit.
        assertEquals(300.0, calculator.getBonusToPay(cart, false), 0.0)
        AuthHolder.setClient(Client("1", null, "Ann", null, null, 1000.0))
        // With 1000 on the account, the 400 cap applies.
        assertEquals(400.0, calculator.getBonusToPay(cart, false), 0.0)
        assertEquals(700.0, calculator.getTotal(cart, false, 400.0), 0.0)

        // 10% of 800; food 2 earns nothing.
        assertEquals(80.0, calculator.getBonusesReturn(cart, false, 0.0), 0.0)
        // With 100 paid in bonuses and earning on such orders switched off, nothing is earned.
        assertEquals(0.0, calculator.getBonusesReturn(cart, false, 100.0), 0.0)
        rules(accrueWhenPaying = true)
        // Earning now applies to what is left: 10% of (800 − 100) = 70.
        assertEquals(70.0, calculator.getBonusesReturn(cart, false, 100.0), 0.0)
    }

    @Test
    fun basketCannotBePricedForADistrictOutsideTheCity() {
        cart.put(food(1, parameter(10, 800.0)), 1)
        // The city holds only district 102, so the district passed in is not one of its own.
        val calculator = calculator(district(), city(district(id = 102)))
        assertThrows(IllegalStateException::class.java) { calculator.calculate(cart) }
    }
}
