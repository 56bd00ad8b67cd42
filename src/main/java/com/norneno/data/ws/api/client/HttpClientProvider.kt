package com.norneno.data.ws.api.client

import com.norneno.data.settings.AppDateSettings
import com.norneno.data.storage.AuthHolder
import com.norneno.domain.utils.AppInfo
import okhttp3.OkHttpClient

/**
 * The app's one OkHttp client, used by the commands and by Glide. Every request carries the
 * session token, the zone of the chosen country and the device id, each when there is one.
 */
object HttpClientProvider {

    const val HEADER_TOKEN = "X-Token"
    const val HEADER_ZONE = "X-Zone"
    const val HEADER_DEVICE = "X-Device-Id"

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                AuthHolder.getToken()?.let { request.header(HEADER_TOKEN, it) }
                AppDateSettings.getZone()?.let { request.header(HEADER_ZONE, it) }
                deviceId()?.let { request.header(HEADER_DEVICE, it) }
                chain.proceed(request.build())
            }
            .build()
    }

    fun getHttpClientWithHeaders(): OkHttpClient = client

    private fun deviceId(): String? = AppInfo.getDeviceId()
}
