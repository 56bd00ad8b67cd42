package com.norneno.data.settings

import android.support.annotation.StyleRes
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.settings.AppSettings.prefs

/**
 * The theme the user chose in the settings (light unless dark was chosen).
 */
object ThemeSettings {

    private const val KEY_DARK_THEME = "dark_theme"

    @StyleRes
    fun getThemeId(): Int = if (prefs.getBoolean(KEY_DARK_THEME, false)) R.style.DarkTheme else R.style.LightTheme

    fun setThemeId(@StyleRes themeId: Int) = prefs.edit().putBoolean(KEY_DARK_THEME, themeId == R.style.DarkTheme).apply()
}
