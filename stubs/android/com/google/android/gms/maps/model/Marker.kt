// Stand-in for Google Maps (play-services-maps), which is not served from Maven Central and needs a
// map renderer and the Play services device service, neither of which runs here. Only the members
// the app calls; the map view calls back at once and the map keeps what it is given.
package com.google.android.gms.maps.model

/**
 * A marker made by GoogleMap.addMarker from [options]. The app reads title and snippet as the
 * library's platform-typed Strings, so they are non-null here (empty when the options set none).
 */
class Marker internal constructor(val options: MarkerOptions) {

    val position: LatLng = requireNotNull(options.position) { "no position" }

    val title: String
        get() = options.title.orEmpty()

    val snippet: String
        get() = options.snippet.orEmpty()

    var tag: Any? = null

    var isInfoWindowShown = false
        private set

    fun showInfoWindow() {
        isInfoWindowShown = true
    }
}
