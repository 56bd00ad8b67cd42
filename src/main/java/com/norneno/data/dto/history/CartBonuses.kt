/*
 * Holds a cart's bonus accrual and withdrawal, each null when absent from JSON.
 */
package com.norneno.data.dto.history

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CartBonuses(
    @SerializedName("accrual") val accrual: CartBonusesTransaction?,
    @SerializedName("withdraw") val withdraw: CartBonusesTransaction?
) : Serializable
