package com.norneno.domain.command

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Reports how many times the saved location was updated from the server since the last report.
 * The answer carries nothing the app reads.
 */
class StatisticsCommand(context: Context?, private val updateCount: Int) :
    BaseCommand<JsonObject>(context, "statistics", JsonObject::class.java) {

    override fun body(): Any = Body(updateCount)

    private class Body(@SerializedName("update_count") val updateCount: Int)
}
