package com.norneno.presentation.utils

import android.app.Activity
import android.view.View
import com.NorneNo.TolyattiShinsei.R
import com.norneno.presentation.feature.main.view.MainViewImpl
import com.norneno.utils.ContextUtils

/**
 * Sizes the main screen's drawer as the Material guidelines do: the screen width less the
 * toolbar's height, at most 320 dp.
 */
object DrawerHelper {

    fun setupDrawer(activity: Activity, drawer: MainViewImpl) {
        val drawerView = drawer.findViewById<View>(R.id.recycler_view_left_drawer) ?: return
        val width = ContextUtils.getScreenWidth(activity) - ContextUtils.dpToPx(activity, 56)
        drawerView.layoutParams = drawerView.layoutParams.apply { this.width = minOf(width, ContextUtils.dpToPx(activity, 320)) }
    }
}
