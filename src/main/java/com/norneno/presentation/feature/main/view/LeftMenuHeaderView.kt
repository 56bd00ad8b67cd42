/*
 * Drawer header that restyles itself from the stored ThemeSettings each time applyTheme runs. The
 * background shows a remote image, top-filled and blurred by radiusBlur, or else a solid color
 * taken from the theme's side menu color or the colorPrimary attribute. The logo loads when a URL
 * is present and is hidden when it is not. Both image views are looked up through lazy holders on
 * first use, so applyTheme needs the inflated children to be present.
 */
package com.norneno.presentation.feature.main.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.settings.ThemeSettings
import com.norneno.data.settings.AppSettings
import com.norneno.presentation.base.view.WebImageView
import com.norneno.utils.ContextUtils
import com.norneno.utils.ViewUtils

class LeftMenuHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {

    private val imageBackgroundLazy = ViewUtils.bindView<WebImageView>(this, R.id.left_drawer_image_background)
    private val imageLogotypeLazy = ViewUtils.bindView<WebImageView>(this, R.id.left_drawer_image_logotype)

    private val imageBackground: WebImageView
        get() = imageBackgroundLazy.value

    private val imageLogotype: WebImageView
        get() = imageLogotypeLazy.value

    fun applyTheme() {
        val themeSettings: ThemeSettings? = AppSettings.getThemeSettings()
        val backgroundImage: String? = themeSettings?.backgroundImage
        // If there are no settings, the blur radius is 0.
        val blurRadius: Int = themeSettings?.radiusBlur ?: 0
        val logotypeImage: String? = themeSettings?.logoImage
        var backgroundColor = 0
        try {
            val sideMenuBackgroundColor: String? = themeSettings?.colorScheme?.sideMenuBackgroundColor
            // The stored color has no leading hash, so "FF0000" becomes "#FF0000". A null or
            // malformed value makes parseColor throw IllegalArgumentException, which is handled
            // below.
            backgroundColor = Color.parseColor("#$sideMenuBackgroundColor")
        }
        catch (e: IllegalArgumentException) {
            backgroundColor = ContextUtils.getColorFromAttr(context, R.attr.colorPrimary)
        }
        // TextUtils.isEmpty is true for both null and "", so either one gives the plain color
        // background.
        if (TextUtils.isEmpty(backgroundImage)) {
            imageBackground.setImageBackgroundColor(backgroundColor)
        }
        else {
            imageBackground.setTopFill(true)
            imageBackground.loadUrl(backgroundImage, false, blurRadius)
        }
        // Showing the logo again in the else branch undoes an earlier hide when the theme gains a
        // logo.
        if (TextUtils.isEmpty(logotypeImage)) {
            ViewUtils.hide(imageLogotype)
        }
        else {
            ViewUtils.show(imageLogotype)
            imageLogotype.loadUrl(logotypeImage, false, scaleType = ImageView.ScaleType.CENTER_CROP)
        }
    }
}
