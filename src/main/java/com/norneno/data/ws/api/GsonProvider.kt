/*
 * Builds one Gson with one adapter for each listed class, so the app's serializers handle those
 * types and Gson does not map their fields by reflection. AppSettings.readJson and writeJson use
 * this same instance, so settings stored as JSON are read back with the adapters that wrote them.
 */
package com.norneno.data.ws.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.norneno.data.dto.Image
import com.norneno.data.dto.about.AboutWorkTime
import com.norneno.data.dto.about.SocialNetwork
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.data.dto.delivery.WorkTime
import com.norneno.data.dto.settings.FBSettings
import com.norneno.data.ws.serializers.AboutWorkTimeWeekSerializer
import com.norneno.data.ws.serializers.DateSerializer
import com.norneno.data.ws.serializers.FBSettingsSerializer
import com.norneno.data.ws.serializers.ImageSerializer
import com.norneno.data.ws.serializers.SocialNetworkSerializer
import com.norneno.data.ws.serializers.TimePeriodSerializer
import com.norneno.data.ws.serializers.WorkTimeWeekSerializer
import java.util.Date

/** The one Gson that reads and writes the server's JSON, with the app's serializers. */
object GsonProvider {

    /**
     * registerTypeAdapter binds each serializer to that exact class only, not to its subclasses;
     * any other type falls back to Gson's field reflection. The instance is built once, when the
     * object is first used, and a Gson instance can be shared across threads.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(AboutWorkTime::class.java, AboutWorkTimeWeekSerializer())
        .registerTypeAdapter(Date::class.java, DateSerializer())
        .registerTypeAdapter(FBSettings::class.java, FBSettingsSerializer())
        .registerTypeAdapter(Image::class.java, ImageSerializer())
        .registerTypeAdapter(SocialNetwork::class.java, SocialNetworkSerializer())
        .registerTypeAdapter(TimePeriod::class.java, TimePeriodSerializer())
        .registerTypeAdapter(WorkTime::class.java, WorkTimeWeekSerializer())
        .create()
}
