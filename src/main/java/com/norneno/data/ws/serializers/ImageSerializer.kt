/*
 * Deserializes Image, returning null for any JSON that is not an object, such as a string or
 * array, and handing objects to Gson.
 */
package com.norneno.data.ws.serializers

import com.norneno.data.dto.Image
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

class ImageSerializer : JsonDeserializer<Image?> {

    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): Image? {
        if (json !is JsonObject) return null
        // A fresh Gson is used instead of context, so this deserializer is not called again for
        // the same type.
        return Gson().fromJson(json, type)
    }
}
