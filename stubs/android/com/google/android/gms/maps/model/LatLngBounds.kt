// Stand-in for Google Maps (play-services-maps), which is not served from Maven Central and needs a
// map renderer and the Play services device service, neither of which runs here. Only the members
// the app calls; the map view calls back at once and the map keeps what it is given.
package com.google.android.gms.maps.model

/** The smallest box holding the points given to its [Builder] (no wrapping across the 180th meridian). */
data class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {

    class Builder {
        private var south = Double.NaN
        private var west = Double.NaN
        private var north = Double.NaN
        private var east = Double.NaN

        fun include(point: LatLng): Builder {
            if (south.isNaN()) {
                south = point.latitude
                north = point.latitude
                west = point.longitude
                east = point.longitude
            } else {
                south = minOf(south, point.latitude)
                north = maxOf(north, point.latitude)
                west = minOf(west, point.longitude)
                east = maxOf(east, point.longitude)
            }
            return this
        }

        fun build(): LatLngBounds {
            check(!south.isNaN()) { "no included points" }
            return LatLngBounds(LatLng(south, west), LatLng(north, east))
        }
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
