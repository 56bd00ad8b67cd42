// Stand-in for Google Maps (play-services-maps), which is not served from Maven Central and needs a
// map renderer and the Play services device service, neither of which runs here. Only the members
// the app calls; the map view calls back at once and the map keeps what it is given.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/**
 * A map that draws nothing. It keeps the markers added to it ([markers]), the camera moves made
 * ([cameraUpdates]) and the info-window click listener ([infoWindowClickListener]), so a test can
 * read them and fire the listener on a marker.
 */
class GoogleMap {

    private val addedMarkers = mutableListOf<Marker>()
    private val movedCamera = mutableListOf<CameraUpdate>()

    val uiSettings = UiSettings()

    var isMyLocationEnabled = false

    var isBuildingsEnabled = true

    val markers: List<Marker>
        get() = addedMarkers

    val cameraUpdates: List<CameraUpdate>
        get() = movedCamera

    var infoWindowClickListener: OnInfoWindowClickListener? = null
        private set

    fun addMarker(options: MarkerOptions): Marker = Marker(options).also { addedMarkers.add(it) }

    fun moveCamera(update: CameraUpdate) {
        movedCamera.add(update)
    }

    fun setMapStyle(style: MapStyleOptions?): Boolean = true

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        infoWindowClickListener = listener
    }

    fun interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker)
    }
}
