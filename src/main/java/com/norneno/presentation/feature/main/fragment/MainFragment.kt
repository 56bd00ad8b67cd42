/*
 * Fragment with an empty title string that gets its dependencies injected through AppComponent;
 * create() returns a new instance with no arguments.
 */
package com.norneno.presentation.feature.main.fragment

import android.content.Context
import com.NorneNo.TolyattiShinsei.R
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.fragment.BaseFragment

class MainFragment : BaseFragment() {

    override fun getTitleResId(context: Context): Int {
        return R.string.title_empty
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    companion object {

        fun create(): MainFragment {
            return MainFragment()
        }
    }
}
