/*
 * Carries a theme's visual settings parsed by Gson from snake_case JSON keys; it is not
 * Serializable, unlike the other settings classes shown.
 */
package com.norneno.data.dto.settings

import com.norneno.data.dto.ActivityField
import com.google.gson.annotations.SerializedName

data class ThemeSettings(
    @SerializedName("default_image") val defaultImage: String,
    @SerializedName("background_image") val backgroundImage: String,
    @SerializedName("field_of_activity") val fieldOfActivity: ActivityField?,
    @SerializedName("bold_text_in_side_menu") val boldTextSideMenu: Boolean,
    @SerializedName("color_scheme") val colorScheme: ColorScheme?,
    @SerializedName("radius_blur") val radiusBlur: Int,
    @SerializedName("logo") val logoImage: String,
    @SerializedName("name") val themeName: String?
)
