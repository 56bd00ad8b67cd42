/*
 * Configures Glide for the app through the annotation-processed AppGlideModule. Every request gets
 * a 60-second default timeout. GlideUrl loads go through the OkHttp client from HttpClientProvider
 * instead of Glide's default network stack, so image downloads use that client's configuration.
 */
package com.norneno.presentation.utils

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.norneno.data.ws.api.client.HttpClientProvider
import java.io.InputStream

@GlideModule
open class NorneNoGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // The timeout is in milliseconds, so 60000 is one minute.
        builder.setDefaultRequestOptions(RequestOptions().timeout(60000))
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val client = HttpClientProvider.getHttpClientWithHeaders()
        // Loads GlideUrl streams through the app's OkHttp client
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
    }
}
