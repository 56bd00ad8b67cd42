/*
 * Resolves the main color from the app config, falling back to a color resource, and caches it for
 * reuse, including for tinting drawables. resetColorCache clears the cache so the next read
 * resolves the color again.
 */
package com.norneno.presentation.utils

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat

import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ContextUtils
import com.norneno.data.settings.AppSettings

object ThemeColors {

    /**
     * TRANSPARENT (0) means "not resolved yet", so a config value that parses to 0 is resolved
     * again on every call.
     */
    private var cachedColor = Color.TRANSPARENT

    /**
     * Основной цвет из конфига, при неудачном парсинге цвета - из ресурсов
     */
    fun getMainColor(context: Context): Int {
        if (cachedColor == Color.TRANSPARENT) {
            cachedColor = try {
                // The hex value is expected without a leading "#".
                Color.parseColor("#" + AppSettings.AppConfigHolder.getMainColorHex())
            } catch (e: Exception) {
                ContextUtils.getColorCompat(context, R.color.main_color)
            }
        }
        return cachedColor
    }

    fun resetColorCache() {
        cachedColor = Color.TRANSPARENT
    }

    fun tintDrawable(context: Context, resId: Int): Drawable? {
        val drawable = ContextCompat.getDrawable(context, resId)
        // MULTIPLY turns white pixels into the main color and leaves black pixels black.
        drawable?.setColorFilter(getMainColor(context), PorterDuff.Mode.MULTIPLY)
        return drawable
    }
}
