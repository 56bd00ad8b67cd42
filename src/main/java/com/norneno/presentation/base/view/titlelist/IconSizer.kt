/*
 * Sizes an ImageView to fit a drawable. The drawable's resource entry name picks a fixed width and
 * height in dp from a lookup table, and each value is capped at maxIconWidth and converted to
 * pixels. The view's layout params are then set to that size plus the view's padding. Names not in
 * the table fall back to 18 by 18.
 */
package com.norneno.presentation.base.view.titlelist

import android.widget.ImageView
import android.support.annotation.DrawableRes
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ContextUtils
import com.norneno.utils.ResourceUtils
import com.norneno.common.Bootstrap

internal object IconSizer {

    /**
     * Width and height are both capped at the same maxIconWidth before dpToPx; with a cap of 20,
     * IconSize(24, 17) converts 20 and 17.
     */
    class IconSize(widthDp: Int, heightDp: Int) {
        val width = ContextUtils.dpToPx(
            Bootstrap.getInstance().application,
            if (widthDp > maxIconWidth) maxIconWidth else widthDp
        )
        val height = ContextUtils.dpToPx(
            Bootstrap.getInstance().application,
            if (heightDp > maxIconWidth) maxIconWidth else heightDp
        )
    }

    /**
     * Read from a dimension resource once, when the object is first initialised, and shared by
     * every IconSize.
     */
    val maxIconWidth = ResourceUtils.getDimenPx(R.dimen.max_icon_width)

    fun applyIconSize(view: ImageView, @DrawableRes iconRes: Int) {
        // Zero means no drawable, so the view keeps its current size; getResourceName would throw
        // for an id that doesn't exist.
        if (iconRes == 0) return

        val resourceName = Bootstrap.getInstance().application.resources.getResourceName(iconRes)

        // getResourceName returns package:type/entry, so index 1 after the slash is the entry that
        // the table below matches.
        val name = resourceName.split("/")[1] // Получаем имя ресурса (например, ic_person)

        val iconSize = when (name) {
            "ic_apartment" -> IconSize(14, 18)
            "ic_bell" -> IconSize(14, 17)
            "ic_birthday" -> IconSize(22, 22)
            "ic_calendar" -> IconSize(17, 17)
            "ic_case" -> IconSize(18, 16)
            "ic_cancel" -> IconSize(16, 16)
            "ic_change" -> IconSize(14, 23)
            "ic_city" -> IconSize(17, 21)
            "ic_code" -> IconSize(18, 19)
            "ic_comment" -> IconSize(19, 18)
            "ic_country" -> IconSize(20, 21)
            "ic_credit_card" -> IconSize(18, 13)
            "ic_discount" -> IconSize(21, 21)
            "ic_email" -> IconSize(18, 15)
            "ic_family" -> IconSize(21, 19)
            "ic_filled_flower" -> IconSize(20, 21)
            "ic_filled_food_and_drink" -> IconSize(20, 15)
            "ic_filled_other" -> IconSize(18, 18)
            "ic_floor" -> IconSize(15, 16)
            "ic_footprint" -> IconSize(15, 20)
            "ic_handshake" -> IconSize(20, 20)
            "ic_hotel" -> IconSize(14, 20)
            "ic_house" -> IconSize(18, 18)
            "ic_house_tree" -> IconSize(22, 22)
            "ic_map" -> IconSize(20, 17)
            "ic_mappin" -> IconSize(15, 19)
            "ic_name" -> IconSize(23, 12)
            "ic_party" -> IconSize(22, 22)
            "ic_person" -> IconSize(17, 19)
            "ic_postcard" -> IconSize(24, 17)
            "ic_telephone" -> IconSize(16, 16)
            "ic_wallet" -> IconSize(19, 18)


            else -> IconSize(18, 18)
        }

        // Устанавливаем размеры иконки
        view.layoutParams?.apply {
            // Padding is added on top so the area inside the padding matches the icon size; if
            // layoutParams is null, nothing is resized.
            height = iconSize.height + view.paddingTop + view.paddingBottom
            width = iconSize.width + view.paddingStart + view.paddingEnd
            view.requestLayout()
        }
    }
}
