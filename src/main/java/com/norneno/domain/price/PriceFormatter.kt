package com.norneno.domain.price

import com.norneno.data.settings.AppDateSettings
import java.text.DecimalFormat

/**
 * Prices with the saved country's currency: whole ("250 $") and with up to two decimals
 * ("249.5 $").
 */
class PriceFormatter private constructor() {

    fun formatWholePrice(price: Int): String = withCurrency(price.toString())

    fun formatPrice(price: Double): String = withCurrency(DecimalFormat("0.##").format(price))

    private fun withCurrency(value: String): String = "$value ${AppDateSettings.getCurrency()}".trim()

    companion object {
        private val instance = PriceFormatter()

        fun getInstance(): PriceFormatter = instance
    }
}
