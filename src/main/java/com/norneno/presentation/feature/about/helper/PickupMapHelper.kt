/*
 * Puts a marker on a GoogleMap for each pickup address with usable coordinates, then moves the
 * camera to show them. The pin bitmap is decoded once and copied into a mutable ARGB_8888 bitmap
 * so that display density can be applied to it, and all markers share it. Each marker's tag holds
 * its address id, and the snippet defaults to the about_map_build_route string. The returned list
 * holds only the markers actually added, and the camera logic depends on that count.
 */
package com.norneno.presentation.feature.about.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.DisplayMetrics
import android.view.WindowManager
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ContextUtils.getDisplayDensity
import com.norneno.utils.ResourceUtils.getString
import com.norneno.data.dto.PickupAddress
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.norneno.utils.BitmapHelper

object PickupMapHelper {

    fun addPickupMarkers(context: Context,
            map: GoogleMap,
            pickupAddresses: List<PickupAddress>,
            snippet: String? = null
    ): List<Marker> {

        // Empty input returns at once and leaves the map and camera untouched.
        if (pickupAddresses.isEmpty()) {
            return emptyList()
        }

        // Make immutable bitmap mutable.
        val pinBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_map_pin)
                .copy(Bitmap.Config.ARGB_8888, true)
        // Density is applied only to a non-null bitmap, and markers use the default icon when it
        // is null.
        if (pinBitmap != null) BitmapHelper.applyDensity(pinBitmap, getDisplayDensity(context))

        val markers = mutableListOf<Marker>()

        val builder = LatLngBounds.builder()
        for (address in pickupAddresses) {
            val lat = address.latitude
            val lng = address.longitude
            // A null or zero coordinate counts as missing, so that address gets no marker and is
            // kept out of the bounds.
            if (lat == null || lat == 0f || lng == null || lng == 0f) {
                continue
            }
            val latLng = LatLng(lat.toDouble(), lng.toDouble())
            builder.include(latLng)

            val markerOptions = MarkerOptions()
                    .position(latLng)
                    .title(address.name)
                    .snippet(snippet ?: getString(R.string.about_map_build_route))
            if (pinBitmap != null) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(pinBitmap))
            }
            val marker = map.addMarker(markerOptions)
            // The tag lets a marker click be mapped back to its PickupAddress.
            marker.tag = address.id

            markers.add(marker)
        }

        // Set camera
        val cameraHeight = context.resources.getDimensionPixelOffset(R.dimen.about_camera_height)
        // The padding is 10% of the camera height, so a height of 400 px gives 40 px.
        val padding = 0.1 * cameraHeight

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val width = metrics.widthPixels

        // Two or more markers are fitted into screen width by camera height. One marker is centred
        // at zoom 15. With no markers the camera stays put, and builder.build() is never called on
        // empty bounds.
        if (markers.size > 1) {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), width, cameraHeight, padding.toInt()))
        } else if (markers.size == 1) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(markers[0].position, 15f))
        }

        return markers
    }
}
