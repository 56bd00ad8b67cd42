/*
 * Gson maps snake_case JSON names onto these colors, which stay raw, unparsed strings.
 */
package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName

data class ColorScheme(
    @SerializedName("side_menu_background_color") val sideMenuBackgroundColor: String,
    @SerializedName("side_menu_text_color") val sideMenuTextColor: String,
    @SerializedName("main_color") val mainColor: String
)
