/*
 * Lists saved addresses in a RecyclerView, each row with a type icon, name, district, and edit and
 * delete buttons. The adapter inflates item_address rows, bindItem fills a holder from the item at
 * a position, and each holder forwards taps to three optional callbacks that receive the adapter
 * position. The owner sets those callbacks; a tap while one is null does nothing.
 */
package com.norneno.presentation.feature.address.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.address.AddressType
import com.norneno.extensions.bindView
import com.norneno.uikit.recyclerlist.BaseListAdapter

class AddressAdapter(items: List<Address>): BaseListAdapter<Address, AddressAdapter.AddressHolder>(items) {

    var onItemClick: ((Int) -> Unit)? = null
    var onEditClick: ((Int) -> Unit)? = null
    var onDeleteClick: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_address, parent, false)
        return AddressHolder(view)
    }

    override fun bindItem(holder: AddressHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class AddressHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val container: View by itemView.bindView(R.id.item_address_container)
        private val icon: ImageView by itemView.bindView(R.id.item_address_icon)
        private val title: TextView by itemView.bindView(R.id.item_address_name)
        private val district: TextView by itemView.bindView(R.id.item_address_district)
        private val edit: View by itemView.bindView(R.id.item_address_edit)
        private val delete: View by itemView.bindView(R.id.item_address_delete)

        /**
         * Listeners are attached once per holder and read adapterPosition at tap time, so they
         * stay correct after the holder is rebound to another row.
         */
        init {
            container.setOnClickListener {
                onItemClick?.invoke(adapterPosition)
            }
            edit.setOnClickListener {
                onEditClick?.invoke(adapterPosition)
            }
            delete.setOnClickListener {
                onDeleteClick?.invoke(adapterPosition)
            }
        }

        fun bind(address: Address) {
            // An address with no type gets the HOME icon.
            icon.setImageResource(address.type?.iconRes ?: AddressType.HOME.iconRes)
            title.text = address.name
            district.text = address.districtName
        }
    }
}
