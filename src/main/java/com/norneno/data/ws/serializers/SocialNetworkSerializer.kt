/*
 * Converts SocialNetwork to and from a flat JSON object of network-name keys and string values.
 * Any JSON array becomes SocialNetwork(null), and a null map is written as an empty object. The
 * array form therefore does not round-trip to the same JSON.
 */
package com.norneno.data.ws.serializers

import com.norneno.data.dto.about.SocialNetwork
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class SocialNetworkSerializer: JsonDeserializer<SocialNetwork>,
    JsonSerializer<SocialNetwork> {

    override fun serialize(src: SocialNetwork, type: Type, context: JsonSerializationContext): JsonElement {
        val socialNetworks = src.socialNetworks
        val result = JsonObject()
        // A null socialNetworks map leaves result empty, producing {}.
        socialNetworks?.forEach { (socialNetworkName, socialNetworkValue) ->
            result.add(socialNetworkName, JsonPrimitive(socialNetworkValue))
        }
        return result
    }

    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): SocialNetwork {
        if (json is JsonArray) {
            return SocialNetwork(null)
        }

        val jsonObject = json.asJsonObject

        val map = jsonObject
            .entrySet()
            .map { entry -> entry.key to entry.value.asString }
            .toMap()

        // Keys in a JsonObject are unique, so the copied map keeps every entry.
        return SocialNetwork(HashMap(map))
    }
}
