package com.norneno.presentation.base.fragment

import android.content.Context
import android.support.v4.app.Fragment
import com.norneno.domain.Globals
import com.norneno.domain.controller.CommandExecutor
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.main.MainActivityContract
import com.norneno.presentation.feature.main.MainNavigator

/**
 * Base of the screens shown inside an activity: injected on attach, titled by [getTitleResId].
 */
abstract class BaseFragment : Fragment() {

    abstract fun inject(appComponent: AppComponent)

    abstract fun getTitleResId(context: Context): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject((requireActivity().application as Globals).getAppComponent())
    }

    fun baseActivity(): BaseActivity = activity as BaseActivity

    /**
     * Null when the host activity cannot switch menu entries.
     */
    fun navigator(): MainNavigator? = activity as? MainNavigator

    fun mainContract(): MainActivityContract? = activity as? MainActivityContract

    /**
     * The host activity's executor, so the activity's onStop also drops this screen's results.
     */
    fun commandExecutor(): CommandExecutor = baseActivity().norneNoController

    open fun onRetry() {}

    /**
     * Called on the screen being left when the main screen switches to another entry.
     */
    open fun onHide() {}

    /**
     * Sends the user back to pick a country, city and district.
     */
    fun reselectLocation() {
        LocationActivity.start(requireContext())
    }
}
