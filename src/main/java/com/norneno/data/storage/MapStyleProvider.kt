package com.norneno.data.storage

import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.settings.ThemeSettings

/**
 * The map style JSON for the chosen theme: the default style, darkened for the dark theme.
 */
object MapStyleProvider {

    private const val DEFAULT_STYLE = "[]"
    private const val DARK_STYLE = """[{"elementType":"geometry","stylers":[{"color":"#242f3e"}]},""" +
            """{"elementType":"labels.text.fill","stylers":[{"color":"#d0d0d0"}]},""" +
            """{"featureType":"water","elementType":"geometry","stylers":[{"color":"#17263c"}]}]"""

    fun getMapStyle(): String = if (ThemeSettings.getThemeId() == R.style.DarkTheme) DARK_STYLE else DEFAULT_STYLE
}
