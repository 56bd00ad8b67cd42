/*
 * A row that shows one pickup address, with a right arrow and a bottom divider, and that reports
 * taps to addressListener.
 */
package com.norneno.presentation.feature.about.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ViewUtils.hide
import com.norneno.utils.ViewUtils.bindView
import com.norneno.utils.ViewUtils.setVisible

class PickupAddressesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), DividerHost {

    private val arrowRight by bindView<View>(this, R.id.about_address_arrow)
    private val addressesView by bindView<TextView>(this, R.id.about_address_text)
    private val dividerView by bindView<View>(this, R.id.about_divider)

    var addressListener: ((title: String, address: String, lat: Float, lng: Float) -> Unit)? = null

    fun showAddress(title: String, address: String, lat: Float?, lng: Float?) {
        addressesView.text = address
        // The arrow appears only when both coordinates are present, which matches when a tap is
        // reported.
        setVisible(arrowRight, (lat != null && lng != null))
        // The listener is read at click time, so it may be assigned before or after showAddress. A
        // tap is ignored if a coordinate is null or no listener is set.
        setOnClickListener {
            if (lat != null && lng != null) {
                addressListener?.invoke(title, address, lat, lng)
            }
        }
    }

    /**
     * Used by AboutCardView.hideLastDivider so the last row in a card has no divider.
     */
    override fun hideDivider() {
        hide(dividerView)
    }
}
