/*
 * Pairs the accrual and withdraw rules; as a plain class it has no data-class equals or copy.
 */
package com.norneno.data.dto.bonuses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RuleSettings(
    @SerializedName("accrual") val accrual: Accrual?,
    @SerializedName("withdraw") val withdraw: Withdraw?
) : Serializable
