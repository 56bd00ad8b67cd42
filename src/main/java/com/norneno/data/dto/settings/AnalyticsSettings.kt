/*
 * Holds analytics keys that Gson maps from snake_case JSON names through SerializedName; every
 * field is nullable, so absent keys stay null.
 */
package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName

data class AnalyticsSettings(
    @SerializedName("flurry_key") val flurryKey: String?,
    @SerializedName("google_analytics_key") val googleKey: String?,
    @SerializedName("yandex_appmetrica_key") val yandexKey: String?,
    @SerializedName("apps_flyer_key") val appsFlyerKey: String?,
    @SerializedName("facebook") val facebook: FBSettings?
)
