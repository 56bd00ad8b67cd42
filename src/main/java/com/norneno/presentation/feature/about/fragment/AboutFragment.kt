/*
 * Shows the about screen by loading an AboutResponse through the injected command and passing it
 * to the AboutView, together with the phone, work time and pickup addresses of the saved district
 * and city. The inflated root is the AboutView itself. It is registered as a lifecycle observer
 * when the view is created and released in onDestroyView. onStart binds the cached response if one
 * exists and otherwise fetches it. Pull-to-refresh fetches again without a progress indicator.
 * Pickup addresses reach the view 300 ms after the main content, through a Handler whose pending
 * callback is removed when the view is destroyed.
 */
package com.norneno.presentation.feature.about.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.about.About
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.District
import com.norneno.data.ws.response.AboutResponse
import com.norneno.domain.async.callback.AsyncCommandTask
import com.norneno.domain.command.AboutCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.logging.ErrorLogger
import com.norneno.presentation.base.fragment.BaseFragment
import com.norneno.presentation.feature.about.view.AboutView
import javax.inject.Inject

class AboutFragment : BaseFragment() {

    companion object Factory {

        fun create(): AboutFragment = AboutFragment()
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    @Inject
    lateinit var getAboutCommand: AboutCommand

    private var aboutView: AboutView? = null

    private var pendingRunnable: Runnable? = null
    private var aboutResult: AboutResponse? = null


    private var city: City? = null
    private var district: District? = null

    private val handler = Handler()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout root must be an AboutView, or this cast throws.
        aboutView = view as AboutView
        aboutView?.setOnRefreshListener { fetchAbout(false) }
        aboutView?.let {
            lifecycle.addObserver(it)
        }

        // Both values come from saved settings, and a missing city or district triggers
        // reselectLocation.
        district = AppDateSettings.savedDistrict
        city = AppDateSettings.savedCity

        if (district == null || city == null) {
            reselectLocation()
        }
    }

    override fun onStart() {
        super.onStart()
        // aboutResult is a fragment field, so it outlives the view, and a recreated view is bound
        // from it without a new request.
        val result = aboutResult
        if (result == null) {
            fetchAbout()
        } else {
            bindAbout(result.about)
        }

    }

    /**
     * showProgress goes to both the task and the executor, so a refresh (false) shows no progress
     * indicator.
     */
    private fun fetchAbout(showProgress: Boolean = true) {
        val task = AsyncCommandTask<AboutResponse>(activity as Activity)
        task.setShowProgress(showProgress)
        task.setView(aboutView)
        task.onSuccess {
            // The response is cached before binding so that later onStart calls reuse it.
            aboutResult = it
            bindAbout(it.about)
        }
        commandExecutor().execute(getAboutCommand, task, showProgress)
    }

    private fun bindAbout(about: About?) {
        // A null About is only logged, and returning here also skips the pickup-address update.
        if (about == null) {
            ErrorLogger.logError(IllegalArgumentException("About is null"))
            return
        } else {
            aboutView?.showAbout(
                about,
                district?.phone,
                district?.workTime?.daysGlued,
                city?.pickupAddresses
            )
        }
        showPickupAddresses(city?.pickupAddresses)
    }

    /**
     * Only the latest runnable is remembered, and that is the one onDestroyView cancels.
     */
    private fun showPickupAddresses(pickupAddresses: List<PickupAddress>?) {
        val runnable = Runnable {
            aboutView?.showPickupAddresses(pickupAddresses)
        }
        pendingRunnable = runnable
        handler.postDelayed(runnable, 300)
    }

    override fun onRetry() {
        aboutView?.showProgress()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The delayed update is removed before the view reference is cleared, and the map is
        // destroyed while the view is still reachable.
        pendingRunnable?.let { handler.removeCallbacks(it) }

        aboutView?.destroyMap()
        aboutView?.let {
            lifecycle.removeObserver(it)
        }
        aboutView = null
    }

    override fun getTitleResId(context: Context): Int {
        return R.string.title_about
    }
}
