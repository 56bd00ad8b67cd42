/*
 * Lists pickup addresses in a RecyclerView, each row showing the location name, its work period
 * and an open or closed label. Rows read the shared scheduler when they bind, so assigning a new
 * scheduler redraws every row. A tap on a row passes that row's current address to the listener
 * set through setOnAddressClickListener.
 */
package com.norneno.presentation.feature.personalinfo.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ResourceUtils
import com.norneno.extensions.hide
import com.norneno.extensions.show
import com.norneno.extensions.setVisible
import com.norneno.data.dto.PickupAddress
import com.norneno.domain.helper.DeliveryContext
import com.norneno.presentation.base.adapter.recycler.BaseRecyclerAdapter
import com.norneno.presentation.utils.DrawableFactory

class PickupAddressAdapter : BaseRecyclerAdapter<PickupAddress, PickupAddressAdapter.PickupAddressViewHolder>() {
    private var onAddressClickListener: ((PickupAddress) -> Unit)? = null

    /**
     * Null is allowed: then every row takes the no-period branch and shows only the closed label.
     */
    var scheduler: DeliveryContext? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setOnAddressClickListener(listener: ((PickupAddress) -> Unit)) {
        onAddressClickListener = listener
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): PickupAddressViewHolder {
        return PickupAddressViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_pickup_addresses, parent, false))
    }

    override fun onBindItemViewHolder(holder: PickupAddressViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class PickupAddressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val locationNameView: TextView = itemView.findViewById(R.id.item_location_name)
        private val workTimeView: TextView = itemView.findViewById(R.id.item_location_work_time)
        private val openView: TextView = itemView.findViewById(R.id.item_location_open)
        private val closeView: TextView = itemView.findViewById(R.id.item_location_close)

        /**
         * Holds the last bound address, so the click handler set once in init reports the row's
         * current item after the holder is reused.
         */
        private var address: PickupAddress? = null

        init {
            itemView.background = DrawableFactory.createSelectorBackground(itemView.context, 0f)

            // A tap before the first bind, or with no listener set, does nothing.
            itemView.setOnClickListener {
                address?.let {
                    onAddressClickListener?.invoke(it)
                }
            }
        }

        fun bind(address: PickupAddress) {
            this.address = address
            locationNameView.text = address.getShowingPickupAddress()

            val timePeriod = scheduler?.getWorkPeriod(pickupAddress = address)

            // No work period known: only the "closed" label is shown
            if (timePeriod == null) {
                workTimeView.hide()
                openView.hide()
                closeView.show()
            } else {
                workTimeView.show()

                // A day off counts as closed even when the scheduler reports the place open.
                val isOpened = scheduler?.isOpened(address) == true && !timePeriod.isDayOff()

                // A day off shows a fixed label instead of the period's own text.
                workTimeView.text = if (timePeriod.isDayOff()) ResourceUtils.getString(R.string.about_day_off) else timePeriod.toString()
                // Exactly one of open and closed is visible; for example, isOpened false on a
                // working day shows the hours and the closed label.
                openView.setVisible(isOpened)
                closeView.setVisible(!isOpened)
            }
        }
    }
}
