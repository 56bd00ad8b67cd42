// TEMPORARY (H8): the LocationActivity that the build has while LocationActivity.kt (H9's real screen) is
// held out, so that Globals, CrashHandler, BaseActivity and BaseFragment, which call LocationActivity.start,
// can compile before MainActivity and the screens do. DELETE THIS FILE when LocationActivity.kt comes off
// held-out.txt (the two declare the same class).
package com.norneno.presentation.feature.locations.activity

import android.content.Context
import android.content.Intent
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.activity.ToolbarConfig

class LocationActivity : ToolbarConfig() {

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LocationActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
