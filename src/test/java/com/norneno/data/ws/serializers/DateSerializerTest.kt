/*
 * Checks that DateSerializer, registered with Gson, reads the server's "yyyy-MM-dd HH:mm:ss" text
 * into a Date and writes the same text back.
 */
package com.norneno.data.ws.serializers

import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar
import java.util.Date

class DateSerializerTest {

    private class Holder(val date: Date?)

    @Test
    fun serverDateIsReadAndWrittenBackInTheSamePattern() {
        val gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateSerializer()).create()

        val holder = gson.fromJson("""{"date":"2021-03-04 17:06:07"}""", Holder::class.java)

        /**
         * The fields are read through a Calendar in the default time zone; the month is
         * zero-based, so March is Calendar.MARCH.
         */
        val calendar = Calendar.getInstance().apply { time = holder.date!! }
        assertEquals(2021, calendar.get(Calendar.YEAR))
        assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH))
        assertEquals(4, calendar.get(Calendar.DAY_OF_MONTH))
        assertEquals(17, calendar.get(Calendar.HOUR_OF_DAY))
        assertEquals(7, calendar.get(Calendar.SECOND))
        /**
         * The round trip must give back exactly the input text.
         */
        assertEquals("""{"date":"2021-03-04 17:06:07"}""", gson.toJson(holder))
    }
}
