/*
 * Tells whether a double has no fractional part: 3.0 does, 2.5 does not.
 */
package com.norneno.utils

object NumberUtils {

    fun isWhole(value: Double): Boolean = value % 1.0 == 0.0
}
