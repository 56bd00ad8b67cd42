package com.norneno.domain.command

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.norneno.data.ws.response.BonusReportsResponse

/** [count] bonus history reports of the signed-in client after the report [offsetId] (from the newest when null). */
class BonusReportsCommand(context: Context?, private val count: Int, private val offsetId: String? = null) :
    BaseCommand<BonusReportsResponse>(context, "bonus_reports", BonusReportsResponse::class.java) {

    override fun body(): Any = Body(count, offsetId)

    private class Body(
        @SerializedName("count") val count: Int,
        @SerializedName("offset_id") val offsetId: String?
    )
}
