/*
 * Builds the about screen: a presenter-facing view that fills a vertical group with cards for the
 * phone, pickup addresses, schedule, social networks and HTML about text, plus a Google map of the
 * pickups. showAbout rebuilds the cards and stores the address list, which hasCoordinates later
 * reads, so it should run before showPickupAddresses. showPickupAddresses starts the embedded
 * MapView once, then configureMap adds markers and either enables the location layer or shows a
 * button that sends the permission request. The mapInitialized flag gates forwarding of host
 * lifecycle events to the MapView, and destroyMap clears it.
 */
package com.norneno.presentation.feature.about.view

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ColorFormatter
import com.norneno.utils.ContextUtils
import com.norneno.utils.DialogUtils
import com.norneno.utils.ViewUtils
import com.norneno.data.storage.MapStyleProvider
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.about.About
import com.norneno.data.dto.about.SocialNetwork
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.domain.logging.ErrorLogger
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.dialog.negativeButton
import com.norneno.presentation.base.dialog.positiveButton
import com.norneno.presentation.base.view.NestedMapView
import com.norneno.presentation.base.view.ProgressView
import com.norneno.presentation.feature.about.helper.PickupMapHelper
import com.norneno.presentation.utils.ExternalNavigator
import com.fondesa.kpermissions.extension.listeners
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker

class AboutViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), AboutView {

    /**
     * Container that showAbout empties and refills on every call, so cards never accumulate across
     * refreshes.
     */
    private val aboutGroup by ViewUtils.bindView<ViewGroup>(this, R.id.about_group)

    private val swipeRefresh by ViewUtils.bindView<SwipeRefreshLayout>(this, R.id.about_view_refresh)
    private val progressView by ViewUtils.bindView<ProgressView>(this, R.id.progress_view)
    private val aboutMap by ViewUtils.bindView<NestedMapView>(this, R.id.about_map)
    private val myLocation by ViewUtils.bindView<View>(this, R.id.about_my_location)

    /**
     * The host context must be a BaseActivity. Otherwise the cast throws on first access.
     */
    private val locationPermissionRequest by lazy {
        (context as BaseActivity).permissionsBuilder(android.Manifest.permission.ACCESS_FINE_LOCATION).build()
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Last list passed to showAbout; hasCoordinates and the lifecycle handler read this, not the
     * argument given to showPickupAddresses.
     */
    private var pickupAddresses: List<PickupAddress>? = null
    /**
     * Replaced by each configureMap call; address rows look up a marker here by title to open its
     * info window.
     */
    private var markers = emptyList<Marker>()
    /**
     * Stays null until getMapAsync delivers the map, so the null-safe calls in enableLocationLayer
     * and the address rows do nothing before then.
     */
    private var googleMap: GoogleMap? = null
    private var mapInitialized = false
    private var mapOrientation = -1

    override fun onFinishInflate() {
        super.onFinishInflate()
        swipeRefresh.setColorSchemeColors(ContextUtils.getAccentColor(context))
        // Only registers the permission callbacks; nothing is sent here, the request is sent later
        // from the my-location button.
        requestLocationPermission()
    }

    override fun setOnRefreshListener(listener: () -> Unit) {
        swipeRefresh.setOnRefreshListener { listener.invoke() }
    }

    override fun showAbout(about: About, phoneNumber: String?, schedule: List<TimePeriod>?, addresses: List<PickupAddress>?) {
        aboutGroup.removeAllViews()
        this.pickupAddresses = addresses
        // Uses the current orientation so the map gets its first height before any cards are
        // shown.
        updateMapHeight(resources.configuration.orientation)
        addPhoneView(phoneNumber)
        addPickupAddresses(addresses)
        ViewUtils.setVisible(aboutMap, hasCoordinates())
        addSchedule(schedule)
        addSocialNetworks(about.socialNetwork)
        addAboutText(about.information)
    }

    override fun showPickupAddresses(pickupAddresses: List<PickupAddress>?) {
        // Map is shown only when the argument is non-empty and the stored list from showAbout has
        // at least one usable coordinate pair.
        if (!pickupAddresses.isNullOrEmpty() && hasCoordinates()) {
            if (!mapInitialized) {
                // MapView lifecycle calls are replayed in order once, since the host lifecycle may
                // already be past these events when the data arrives.
                aboutMap.onCreate(null)
                aboutMap.onStart()
                aboutMap.onResume()
                mapInitialized = true
            }
            ViewUtils.show(aboutMap)
            // Deferred with post so the map is requested after the view has been laid out.
            aboutMap.post {
                aboutMap.getMapAsync {
                    googleMap = it
                    configureMap(it, pickupAddresses)
                }
            }
        } else {
            ViewUtils.hide(aboutMap)
        }
    }

    /**
     * True when any stored address has both coordinates non-null and non-zero; e.g. latitude 53.5
     * with longitude 0f does not count. A null list gives false.
     */
    private fun hasCoordinates(): Boolean {
        return pickupAddresses
            ?.any { it.latitude != null && it.latitude != 0f && it.longitude != null && it.longitude != 0f }
            ?: false
    }

    private fun updateMapHeight(orientation: Int?) {
        orientation ?: return
        // mapOrientation holds the last orientation applied. The initial -1 makes the first call
        // always resize.
        if (mapOrientation != orientation) {
            // If the params are not LinearLayout params, the height is left unchanged but the
            // orientation is still recorded.
            val params = aboutMap.layoutParams as? LinearLayout.LayoutParams
            val metrics = DisplayMetrics()
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                .getMetrics(metrics)
            // Map takes the screen height divided by 2.4; for a 1920 px tall display that is 800
            // px, recomputed on rotation.
            val height = metrics.heightPixels / 2.4
            params?.height = height.toInt()
            mapOrientation = orientation
        }
    }

    private fun configureMap(map: GoogleMap, addresses: List<PickupAddress>) {
        map.uiSettings.isMapToolbarEnabled = false
        map.isBuildingsEnabled = true
        map.setMapStyle(MapStyleOptions(MapStyleProvider.getMapStyle()))
        markers = PickupMapHelper.addPickupMarkers(context, map, addresses)
        // Tapping a marker's info window keeps it open and launches a route to that marker's
        // title, snippet and position.
        map.setOnInfoWindowClickListener { marker ->
            marker.showInfoWindow()
            openRoute(marker.title, marker.snippet, marker.position.latitude, marker.position.longitude)
        }
        // Without fine location the my-location button is offered instead of the map layer; its
        // click goes through the callbacks set in requestLocationPermission.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ViewUtils.show(myLocation)
            myLocation.setOnClickListener { locationPermissionRequest.send() }
        } else {
            enableLocationLayer()
        }
    }

    private fun requestLocationPermission() {
        val request = locationPermissionRequest
        request.listeners {
            onAccepted { enableLocationLayer() }
            onDenied { showLocationSettingsDialog() }
            onPermanentlyDenied { showLocationSettingsDialog() }
            // On rationale a dialog explains the need; the positive button uses the nonce to let
            // the request continue, the negative one points to app settings.
            onShouldShowRationale { _, permissionNonce ->
                DialogUtils.showDialog(context, R.string.permission_access_location) {
                    positiveButton { permissionNonce.use() }
                    negativeButton {
                        showLocationSettingsDialog()
                    }
                }
            }
        }
    }

    /**
     * Callers reach here only after the permission is granted, either via onAccepted or the
     * self-check in configureMap.
     */
    @SuppressLint("MissingPermission")
    private fun enableLocationLayer() {
        // Hides the my-location button even when the map is not ready yet; the layer itself is
        // enabled only once googleMap is set.
        ViewUtils.hide(myLocation)
        googleMap?.isMyLocationEnabled = true
        googleMap?.uiSettings?.isMyLocationButtonEnabled = true
    }

    private fun showLocationSettingsDialog() {
        DialogUtils.showDialog(context, R.string.permission_access_location_settings) {
            // Opens the app's system settings, the only route left after a denial; the negative
            // button just closes the dialog.
            positiveButton { ContextUtils.openAppSettings(context) }
            negativeButton {}
        }
    }

    private fun addPhoneView(phoneNumber: String?) {
        if (!phoneNumber.isNullOrEmpty()) {
            val phoneView = inflater.inflate(R.layout.about_phone, aboutGroup, false) as PhoneView
            phoneView.setPhone(phoneNumber)
            aboutGroup.addView(phoneView)
        }
    }

    private fun addPickupAddresses(addresses: List<PickupAddress>?) {
        if (!addresses.isNullOrEmpty()) {
            val cardView = createCard(R.string.about_pickup_address)
            addresses.forEach { address ->
                val view = inflater.inflate(R.layout.about_pickup_address, cardView.groupView, false) as PickupAddressesView
                view.showAddress(address.name, address.address, address.latitude, address.longitude)
                // A tapped row centres the map on the address, opens the info window of the first
                // marker whose title equals the address name, then starts a route.
                view.addressListener = { title, subtitle, latitude, longitude ->
                    googleMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(latitude.toDouble(), longitude.toDouble())))
                    markers.find { it.title == address.name }?.showInfoWindow()
                    openRoute(title, subtitle, latitude.toDouble(), longitude.toDouble())
                }
                cardView.addToGroup(view)
            }
            cardView.hideLastDivider()
            aboutGroup.addView(cardView)
        }
    }

    /**
     * When no activity can handle the route launch, the exception is logged and a dialog whose
     * positive button does nothing further is shown.
     */
    private fun openRoute(name: String, address: String, latitude: Double, longitude: Double) {
        try {
            ExternalNavigator.navigateToRoute(context, name, address, latitude, longitude)
        } catch (ex: ActivityNotFoundException) {
            ErrorLogger.log(ex)
            DialogUtils.showDialog(context, R.string.about_route_error) {
                positiveButton {}
            }
        }
    }

    private fun addSchedule(schedule: List<TimePeriod>?) {
        if (!schedule.isNullOrEmpty()) {
            val cardView = createCard(R.string.about_schedule)
            // Index is passed with each period, so the list position decides which day a row
            // shows.
            schedule?.forEachIndexed { index, timePeriod ->
                val view = inflater.inflate(R.layout.about_schedule, aboutGroup, false) as ScheduleView
                view.bindDay(index, timePeriod)
                cardView.addToGroup(view)
            }
            cardView.hideLastDivider()
            aboutGroup.addView(cardView)
        }
    }

    private fun addSocialNetworks(socialNetwork: SocialNetwork?) {
        socialNetwork?.socialNetworks?.let { socialNetworks ->
            if (socialNetworks.isNotEmpty()) {
                val cardView = createCard(R.string.about_social_networks)
                // Each entry is destructured into type and address; rows with an empty address are
                // not created.
                socialNetworks.forEach { (type, address) ->
                    if (!address.isEmpty()) {
                        val view = inflater.inflate(R.layout.about_social_network, aboutGroup, false) as SocialNetworkView
                        view.bind(type, address)
                        cardView.addToGroup(view)
                    }
                }
                cardView.hideLastDivider()
                aboutGroup.addView(cardView)
            }
        }
    }

    private fun addAboutText(text: String?) {
        if (!text.isNullOrEmpty()) {
            val cardView = createCard(R.string.title_about)
            val webView = inflater.inflate(R.layout.about_text, aboutGroup, false) as WebView

            // The text starts with a CSS rule; theme colours are appended to that first rule
            var splittedText: List<String>? = null
            text?.let {
                // Splits only at the first closing brace, e.g. "body{margin:0}<p>Hi</p>" gives
                // "body{margin:0" and "<p>Hi</p>".
                splittedText = it.split("}", limit = 2)
            }

            if (splittedText != null && splittedText.isNullOrEmpty()) {
                return
            }

            val mainTextColor = ColorFormatter.toHexString(ContextUtils.getColorFromAttr(context, R.attr.colorMainText))
            val backgroundColor = ColorFormatter.toHexString(ContextUtils.getColorFromAttr(context, R.attr.colorBackground))
            val childrenHead = splittedText?.getOrNull(0)
            // Theme colours are inserted before the re-added closing brace, so the first rule
            // becomes "body{margin:0 color: #...; background-color: #...;}".
            val head = "$childrenHead color: $mainTextColor; background-color: $backgroundColor;}"
            val body = splittedText?.getOrNull(1)
            val child = "$head$body"
            // The viewport meta tag is prepended so the WebView renders at device density.
            val viewPort = "<head><meta name='viewport' content='target-densityDpi=device-dpi'/></head>"
            // A null base URL and inline HTML mean the page is built entirely from the string
            // passed here.
            webView.loadDataWithBaseURL(null, viewPort + child, "text/html", "utf-8", null)
            cardView.addToGroup(webView)
            aboutGroup.addView(cardView)
        }
    }

    private fun createCard(@StringRes title: Int): AboutCardView {
        val cardView = inflater.inflate(R.layout.about_card_group, aboutGroup, false) as AboutCardView
        cardView.setTitle(title)
        return cardView
    }

    override fun showProgress() {
        // While a swipe refresh is in progress its own spinner is shown, so the full-screen
        // progress view is skipped.
        if (!swipeRefresh.isRefreshing) {
            progressView.show()
        }
    }

    /**
     * Clears whichever indicator is active; calling it with neither showing is harmless.
     */
    override fun hideProgress() {
        if (swipeRefresh.isRefreshing) {
            swipeRefresh.setRefreshing(false)
        }
        progressView.hide()
    }

    /**
     * Lifecycle events are ignored until showPickupAddresses has created the MapView, so the
     * MapView never receives events before its own onCreate.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun onAnyLifecycleEvent(lifecycleOwner: LifecycleOwner, event: Lifecycle.Event) {
        if (mapInitialized) {
            when (event) {
                Lifecycle.Event.ON_CREATE -> aboutMap.onCreate(null)
                Lifecycle.Event.ON_START -> aboutMap.onStart()
                Lifecycle.Event.ON_RESUME -> {
                    if (hasCoordinates()) {
                        ViewUtils.show(aboutMap)
                    }
                    aboutMap.onResume()
                }
                Lifecycle.Event.ON_PAUSE -> {
                    // Made invisible rather than gone so the map keeps its height and the cards
                    // below do not shift on pause.
                    if (hasCoordinates()) {
                        ViewUtils.invisible(aboutMap)
                    }
                    aboutMap.onPause()
                }
                Lifecycle.Event.ON_STOP -> aboutMap.onStop()
                else -> {}
            }
        }
    }

    /**
     * Hides the map without pausing the MapView; layout space is kept as in the pause handler.
     */
    override fun pauseMap() {
        if (hasCoordinates()) {
            ViewUtils.invisible(aboutMap)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // A null configuration leaves the map height as it is, since updateMapHeight returns on
        // null orientation.
        updateMapHeight(newConfig?.orientation)
    }

    override fun destroyMap() {
        if (mapInitialized) {
            aboutMap.onDestroy()
            // Resetting the flag makes a later showPickupAddresses replay onCreate, onStart and
            // onResume and stops lifecycle forwarding meanwhile.
            mapInitialized = false
        }
    }
}
