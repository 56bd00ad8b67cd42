package com.norneno.domain.utility

import java.util.concurrent.TimeUnit

object TimeParser {

    /**
     * "HH:mm" to milliseconds since midnight; text that is no time gives 0.
     */
    fun parse(time: String): Long {
        val parts = time.trim().split(":")
        val hours = parts[0].toLongOrNull() ?: return 0L
        val minutes = parts.getOrNull(1)?.toLongOrNull() ?: 0L
        return TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes)
    }
}
