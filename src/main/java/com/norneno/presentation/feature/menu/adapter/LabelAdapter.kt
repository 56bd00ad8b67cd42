package com.norneno.presentation.feature.menu.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.foods.Label
import com.norneno.presentation.feature.menu.view.LabelItemView

/**
 * Label chips. With a [listener] the chips are a single-choice filter: a tap selects a chip and
 * reports its label, a tap on the selected chip clears the choice and reports null.
 */
class LabelAdapter(private val listener: ((Label?) -> Unit)? = null) : RecyclerView.Adapter<LabelAdapter.LabelViewHolder>() {

    private var labels: List<Label>? = null
    private var selected: Label? = null

    fun setLabels(labels: List<Label>?) {
        this.labels = labels
        if (selected != null && labels?.contains(selected!!) != true) selected = null
        notifyDataSetChanged()
    }

    fun currentLabels(): List<Label>? = labels

    fun clearSelection() {
        selected = null
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = labels?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder =
        LabelViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_label, parent, false) as LabelItemView)

    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        val label = labels!![position]
        holder.view.bind(label)
        val text = holder.view.findViewById<TextView>(R.id.list_item_label_text)
        text.isSelected = label == selected
        // In a filter row the chips not chosen are dimmed while one is chosen.
        holder.view.alpha = if (selected == null || label == selected) 1f else 0.5f
        holder.view.labelListener = listener?.let { report ->
            { chosen: Label? ->
                selected = chosen
                notifyDataSetChanged()
                report(chosen)
            }
        }
    }

    class LabelViewHolder(val view: LabelItemView) : RecyclerView.ViewHolder(view)
}
