/*
 * Posts to sales with a body that holds only the saved city's id, read from AppDateSettings each
 * time the body is built.
 */
package com.norneno.domain.command

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.ws.response.SalesResponse

/** Loads the current sales for the chosen city. */
class SalesCommand(context: Context?) :
    BaseCommand<SalesResponse>(context, "sales", SalesResponse::class.java) {

    /**
     * With no saved city, the id is null.
     */
    override fun body(): Any = Body(AppDateSettings.savedCity?.id)

    private class Body(@SerializedName("city_id") val cityId: Int?)
}
