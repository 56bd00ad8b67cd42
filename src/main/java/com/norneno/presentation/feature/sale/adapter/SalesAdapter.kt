package com.norneno.presentation.feature.sale.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.Sale
import com.norneno.presentation.feature.sale.view.SalesItemView

/**
 * The sales list, one SalesItemView card per sale. Each card keeps its expanded state on its Sale,
 * so a card bound again shows the state it was left in.
 */
class SalesAdapter : RecyclerView.Adapter<SalesAdapter.SaleViewHolder>() {

    private val items = mutableListOf<Sale>()

    fun setItems(sales: List<Sale>?) {
        items.clear()
        sales?.let { items += it }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SaleViewHolder =
        SaleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_sale, parent, false) as SalesItemView)

    override fun onBindViewHolder(holder: SaleViewHolder, position: Int) {
        holder.view.bindSale(items[position])
    }

    override fun getItemCount(): Int = items.size

    class SaleViewHolder(val view: SalesItemView) : RecyclerView.ViewHolder(view)
}
