/*
 * Each action first shows a confirmation dialog: a string resource, a line break, then the target.
 * Only the positive button starts an ACTION_VIEW intent, for a tel: number, a raw link or a geo:
 * location. The negative buttons have empty handlers.
 */
package com.norneno.presentation.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.NorneNo.TolyattiShinsei.R
import com.norneno.analytics.tracking.AnalyticsTracker
import com.norneno.utils.DialogUtils
import com.norneno.utils.ResourceUtils
import com.norneno.presentation.base.dialog.negativeButton
import com.norneno.presentation.base.dialog.positiveButton

/**
 * Хелпер для навигации во внешние приложения
 */
object ExternalNavigator {

    /**
     * startActivity runs inside the button callback, so this exception comes up when the button is
     * pressed, not while showDialog is being called.
     */
    @Throws(ActivityNotFoundException::class)
    fun callNumber(context: Context, phone: String) {
        DialogUtils.showDialog(context, "${ResourceUtils.getString(R.string.navigation_call)}\n" +
                phone) {
            positiveButton {
                val intent = Intent(Intent.ACTION_VIEW)
                // ACTION_VIEW with a tel: URI opens the dialer with the number filled in; it does
                // not place the call.
                intent.data = Uri.parse("tel:$phone")
                context.startActivity(intent)

                // The call is tracked only after startActivity returns, so if it throws, nothing
                // is tracked.
                AnalyticsTracker.trackPhoneCall()
            }
            negativeButton {}
        }
    }

    @Throws(ActivityNotFoundException::class)
    fun openLink(context: Context, link: String) {
        DialogUtils.showDialog(context, "${ResourceUtils.getString(R.string.navigation_link)}\n" +
                link) {
            positiveButton {
                val intent = Intent(Intent.ACTION_VIEW)
                // The link is parsed as given, with no scheme added.
                intent.data = Uri.parse(link)
                context.startActivity(intent)
            }
            negativeButton {}
        }
    }

    /**
     * Запускает навигацию до указанной координаты.
     */
    @Throws(ActivityNotFoundException::class)
    fun navigateToRoute(context: Context, routeTitle: String, address: String, latitude: Double,
                        longitude: Double) {
        DialogUtils.showDialog(context, "${ResourceUtils.getString(R.string.navigation_route)}\n" +
                address) {
            positiveButton {
                // For latitude 53.5, longitude 49.4 and title "Office", this gives
                // "geo:53.5,49.4?q=53.5,49.4(Office)". The q part labels the marker.
                val geo = "geo:$latitude,$longitude?q=$latitude,$longitude($routeTitle)"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(geo))
                context.startActivity(intent)
            }
            negativeButton {
            }
        }
    }

}
