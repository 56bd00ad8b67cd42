package com.norneno.presentation.feature.about.view

import android.arch.lifecycle.LifecycleObserver
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.about.About
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.presentation.base.view.ViewCallbacks

/**
 * The about screen: the chain's description, the district's phone and schedule, the pickup points
 * on a map. It follows its fragment's lifecycle to drive the map.
 */
interface AboutView : ViewCallbacks, LifecycleObserver {

    fun setOnRefreshListener(listener: () -> Unit)

    fun showAbout(about: About, phoneNumber: String?, schedule: List<TimePeriod>?, addresses: List<PickupAddress>?)

    fun showPickupAddresses(pickupAddresses: List<PickupAddress>?)

    fun pauseMap()

    fun destroyMap()
}
