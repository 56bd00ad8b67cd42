package com.norneno.presentation.base.view

import android.content.Context
import android.view.ContextThemeWrapper
import com.NorneNo.TolyattiShinsei.R
import com.norneno.common.Bootstrap
import org.robolectric.RuntimeEnvironment

/** The app context set up as the app does, themed so views can read the theme attributes. */
fun themedContext(): Context {
    val app = RuntimeEnvironment.getApplication()
    Bootstrap.getInstance().init(app)
    return ContextThemeWrapper(app, R.style.LightTheme)
}
