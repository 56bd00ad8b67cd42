/*
 * Converts AboutWorkTime to and from a JSON object keyed by the day numbers "1" to "7". Each value
 * is one TimePeriod in its string form. Key "1" corresponds to index 0 of the days list in both
 * directions.
 */
package com.norneno.data.ws.serializers

import com.norneno.data.dto.about.AboutWorkTime
import com.norneno.data.dto.delivery.TimePeriod
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class AboutWorkTimeWeekSerializer : JsonDeserializer<AboutWorkTime>, JsonSerializer<AboutWorkTime> {

    override fun serialize(
        src: AboutWorkTime,
        type: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val days = src.days
        val result = JsonObject()
        // days must hold at least seven entries, or indexing throws IndexOutOfBoundsException;
        // entries past the seventh are not written.
        for (i in 1..7) {
            result.add(i.toString(), JsonPrimitive(days[i - 1].toString()))
        }
        return result
    }

    override fun deserialize(
        json: JsonElement,
        type: Type,
        context: JsonDeserializationContext
    ): AboutWorkTime? {
        val jsonObject = json.asJsonObject
        // A missing day key makes getAsJsonPrimitive return null, so asString throws. Keys other
        // than "1" to "7" are ignored.
        val periods = (1..7).mapTo(mutableListOf()) { i ->
            TimePeriod(jsonObject.getAsJsonPrimitive(i.toString()).asString)
        }

        return AboutWorkTime(periods)
    }
}
