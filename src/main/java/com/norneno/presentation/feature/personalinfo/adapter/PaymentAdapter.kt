/*
 * Gives the spinner label of each payment option: cash and two known card names map to string
 * resources, and any other name is shown as is.
 */
package com.norneno.presentation.feature.personalinfo.adapter

import android.content.Context
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ResourceUtils
import com.norneno.data.dto.payment.Payment
import com.norneno.presentation.base.adapter.BaseSpinnerAdapter

class PaymentAdapter(context: Context, data: List<Payment>) : BaseSpinnerAdapter<Payment>(context, data) {
    override fun getItemText(item: Payment): String {
        // Cash is checked first, so its label wins whatever its name is.
        if (item.isCash()) {
            return ResourceUtils.getString(R.string.payment_cash)
        }

        return when (item.name) {
            "Visa/MasterCard(Online)" -> ResourceUtils.getString(R.string.payment_card_online)
            "Visa/MasterCard(Courier)" -> ResourceUtils.getString(R.string.payment_card_courier)
            else -> item.name
        }
    }
}
