// Stand-in for Google Maps (play-services-maps), which is not served from Maven Central and needs a
// map renderer and the Play services device service, neither of which runs here. Only the members
// the app calls; the map view calls back at once and the map keeps what it is given.
package com.google.android.gms.maps.model

class MarkerOptions {

    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    var snippet: String? = null
        private set
    var icon: BitmapDescriptor? = null
        private set

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }

    fun title(title: String?): MarkerOptions = apply { this.title = title }

    fun snippet(snippet: String?): MarkerOptions = apply { this.snippet = snippet }

    fun icon(icon: BitmapDescriptor?): MarkerOptions = apply { this.icon = icon }
}
