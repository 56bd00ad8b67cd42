package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.settings.ThemeSettings

/** The answer of `settings`: the chain's theme (side-menu look, logo, field of activity). */
class SettingsResponse(
    @SerializedName("theme")
    val themeSettings: ThemeSettings?
)
