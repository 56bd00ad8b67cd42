package com.norneno.utils

object ColorFormatter {

    /** "#RRGGBB"; the alpha is dropped. */
    fun toHexString(color: Int): String = String.format("#%06X", 0xFFFFFF and color)
}
