/*
 * Gson adapter that writes a TimePeriod as one JSON string produced by its toString. It reads the
 * value back through the TimePeriod(String) constructor, so a round trip holds only while those
 * two agree on the format.
 */
package com.norneno.data.ws.serializers

import com.norneno.data.dto.delivery.TimePeriod
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/** Converts TimePeriod to and from its string form */
internal class TimePeriodSerializer : JsonDeserializer<TimePeriod>, JsonSerializer<TimePeriod> {

    override fun serialize(
        timePeriod: TimePeriod,
        type: Type,
        context: JsonSerializationContext
    ): JsonElement {
        return JsonPrimitive(timePeriod.toString())
    }

    override fun deserialize(
        json: JsonElement,
        type: Type,
        context: JsonDeserializationContext
    ): TimePeriod = TimePeriod(json.asString)
}
