package com.norneno.utils

import android.graphics.Bitmap

object BitmapHelper {

    /** Marks [bitmap] as drawn for [densityDpi], so it is scaled like the display's own art. */
    fun applyDensity(bitmap: Bitmap, densityDpi: Int) {
        bitmap.density = densityDpi
    }
}
