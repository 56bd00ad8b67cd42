// Stand-in for Google Maps (play-services-maps), which is not served from Maven Central and needs a
// map renderer and the Play services device service, neither of which runs here. Only the members
// the app calls; the map view calls back at once and the map keeps what it is given.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout

/** An empty frame that draws no map; its [GoogleMap] is ready at once. */
open class MapView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val map = GoogleMap()

    fun getMapAsync(callback: OnMapReadyCallback) {
        callback.onMapReady(map)
    }

    fun onCreate(savedInstanceState: Bundle?) {}

    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    fun onDestroy() {}
}
