package com.norneno.domain.command

import android.content.Context
import javax.inject.Inject
import com.google.gson.annotations.SerializedName
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.ws.response.AboutResponse

/** Loads the chain's description and social networks for the chosen city. */
class AboutCommand @Inject constructor(context: Context?) :
    BaseCommand<AboutResponse>(context, "about", AboutResponse::class.java) {

    override fun body(): Any = Body(AppDateSettings.savedCity?.id)

    private class Body(@SerializedName("city_id") val cityId: Int?)
}
