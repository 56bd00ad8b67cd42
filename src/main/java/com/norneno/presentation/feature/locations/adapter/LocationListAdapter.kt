/*
 * Row views are inflated from one layout and given a pressed-state background. Each row is filled
 * from the shared list at its position, and a holder that is recycled for another position is
 * filled again the same way.
 */
package com.norneno.presentation.feature.locations.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.locations.LocationModel
import com.norneno.presentation.utils.DrawableFactory

/**
 * Shows [items] as it is at each bind (LocationListView refills it in place when filtering) and
 * reports the tapped row's model id.
 */
class LocationListAdapter(
    private val items: MutableList<LocationModel>,
    private val onClick: (String) -> Unit
) : RecyclerView.Adapter<LocationListAdapter.LocationViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_location, parent, false)
        view.background = DrawableFactory.createSelectorBackground(parent.context, 0f)
        return LocationViewHolder(view)
    }

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Read from the list on every call, so the count follows in-place refills; the owner still has
     * to notify the adapter for RecyclerView to redraw.
     */
    override fun getItemCount(): Int = items.size

    inner class LocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val iconView: ImageView = itemView.findViewById(R.id.list_item_location_icon)
        private val nameView: TextView = itemView.findViewById(R.id.list_item_location_name)

        fun bind(model: LocationModel) {
            iconView.setImageResource(model.iconRes)
            nameView.text = model.name
            // Set again on every bind rather than once per holder, because a recycled holder must
            // report the model it shows now, not the first one it was given.
            itemView.setOnClickListener { onClick(model.modelId) }
        }
    }
}
