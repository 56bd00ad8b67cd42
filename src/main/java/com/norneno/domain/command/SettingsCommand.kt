package com.norneno.domain.command

import android.content.Context
import javax.inject.Inject
import com.norneno.data.settings.AppSettings
import com.norneno.data.ws.response.SettingsResponse

/** Loads the chain's theme settings and stores them for the views that read them. */
class SettingsCommand @Inject constructor(context: Context?) :
    BaseCommand<SettingsResponse>(context, "settings", SettingsResponse::class.java) {

    override fun execute(flag: Boolean): SettingsResponse {
        val response = super.execute(flag)
        AppSettings.setThemeSettings(response.themeSettings)
        return response
    }
}
