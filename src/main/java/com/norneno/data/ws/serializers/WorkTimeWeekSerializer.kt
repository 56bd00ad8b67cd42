/*
 * Converts WorkTime to and from a JSON object with two optional sections. "splitted" maps day keys
 * "1" to "7" onto objects holding a "times" array of period strings. "glued" maps the same keys
 * onto one period string per day. dayToJson and dayFromJson handle a single splitted day in each
 * direction.
 */
package com.norneno.data.ws.serializers

import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.data.dto.delivery.WorkTime
import com.norneno.data.dto.delivery.WorkTimeDay
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class WorkTimeWeekSerializer : JsonDeserializer<WorkTime>, JsonSerializer<WorkTime> {

    override fun serialize(
        src: WorkTime,
        type: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val days = src.days
        val daysGlued = src.daysGlued

        val result = JsonObject()
        // A section is written only when its list holds exactly seven entries. For example, six
        // days omit "splitted", which then reads back as an empty list.
        if (days.size == 7) {
            val splitted = JsonObject()
            for (i in 1..7) {
                splitted.add(i.toString(), dayToJson(days[i - 1]))
            }
            result.add("splitted", splitted)
        }

        // glued is checked independently, so the result may contain one section, both, or neither.
        if (daysGlued.size == 7) {
            val glued = JsonObject()
            for (i in 1..7) {
                glued.addProperty(i.toString(), daysGlued[i - 1].toString())
            }

            result.add("glued", glued)
        }

        return result
    }

    private fun dayToJson(day: WorkTimeDay): JsonObject {
        val times = JsonArray()
        day.periods.forEach { timePeriod ->
            times.add(JsonPrimitive(timePeriod.toString()))
        }

        val jsonObject = JsonObject()
        jsonObject.add("times", times)

        return jsonObject
    }

    override fun deserialize(
        json: JsonElement,
        type: Type,
        context: JsonDeserializationContext
    ): WorkTime {
        val jsonObject = json.asJsonObject

        // a section that is not an object counts as missing
        val splitted = try {
            // A missing key returns null here without throwing.
            jsonObject.getAsJsonObject("splitted")
        } catch (e: Exception) {
            null
        }
        val days: List<WorkTimeDay> = if (splitted == null) {
            emptyList()
        } else {
            (1..7).map { i -> dayFromJson(splitted.getAsJsonObject(i.toString())) }
        }

        val glued = try {
            jsonObject.getAsJsonObject("glued")
        } catch (e: Exception) {
            null
        }
        val daysGlued = if (glued == null) {
            emptyList()
        } else {
            (1..7).map { i -> TimePeriod(glued.getAsJsonPrimitive(i.toString()).asString) }
        }

        return WorkTime(days, daysGlued)
    }

    private fun dayFromJson(json: JsonObject): WorkTimeDay {
        val times = json.getAsJsonArray("times")
        // An empty "times" array gives a day with no periods. A missing "times" key throws when
        // size() is called.
        val periods = (0 until times.size()).map { i -> TimePeriod(times[i].asString) }

        return WorkTimeDay(periods)
    }
}
