/*
 * Builds FBSettings from the string fields "id" and "name" of a JSON object. Any non-object
 * element, including JSON null, yields null instead of an exception.
 */
package com.norneno.data.ws.serializers

import com.norneno.data.dto.settings.FBSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

internal class FBSettingsSerializer : JsonDeserializer<FBSettings> {

    override fun deserialize(
        json: JsonElement, type: Type,
        context: JsonDeserializationContext
    ): FBSettings? {
        if (json !is JsonObject) return null

        // A missing "id" or "name" key makes the primitive null, so asString throws.
        val id = json.getAsJsonPrimitive("id").asString
        val name = json.getAsJsonPrimitive("name").asString
        return FBSettings(id, name)
    }
}
