/*
 * Lets Gson read and write Date values as text in the pattern yyyy-MM-dd HH:mm:ss, using the
 * project's DateFormatter.
 */
package com.norneno.data.ws.serializers

import com.norneno.domain.utility.DateFormatter
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.util.Date

class DateSerializer : JsonDeserializer<Date>, JsonSerializer<Date> {
    /**
     * The formatter is built on first use and then shared by serialize and deserialize.
     */
    private val dateFormat by lazy { DateFormatter("yyyy-MM-dd HH:mm:ss") }

    override fun serialize(src: Date, type: Type, jsonSerializationContext: JsonSerializationContext): JsonElement {
        return JsonPrimitive(dateFormat.format(src))
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date {
        // json.asString also accepts a numeric primitive and passes its text to the formatter.
        return dateFormat.parse(json.asString)
    }
}
