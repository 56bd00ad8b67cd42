/*
 * Shows the drawer's LeftMenuItem list in a RecyclerView with two view types: HEADER items get a
 * themed header view, and all other items get tappable menu rows. onBindViewHolder chooses the
 * holder with the same rule as getItemViewType. It binds each row with whether its position equals
 * the single selected position. A tap on a row sends that row's MenuTypeItem to the listener, so
 * the listener must be set before the first tap.
 */
package com.norneno.presentation.feature.main.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.leftmenu.LeftMenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.main.view.LeftMenuHeaderView
import com.norneno.presentation.feature.main.view.LeftMenuItemView
import com.norneno.presentation.feature.menu.adapter.MenuBackgrounds
import com.norneno.uikit.recyclerlist.BaseListAdapter

class LeftMenuAdapter : BaseListAdapter<LeftMenuItem, LeftMenuAdapter.LeftMenuItemViewHolder>() {

    /**
     * A value of -1 means no row is selected, because no bound position can be equal to it.
     */
    private var selectedPosition: Int = -1
    /**
     * This is read only inside the click lambda, so leaving it unset makes the first tap throw
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: (MenuTypeItem) -> Unit

    override fun getItemViewType(position: Int): Int {
        return if (getItem(position).type == MenuTypeItem.HEADER) HEADER_ITEM_TYPE else LEFT_MENU_ITEM_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == HEADER_ITEM_TYPE) {
            val view = inflater.inflate(R.layout.header_left_menu, parent, false)
            HeaderViewHolder(view)
        } else {
            val view: View = inflater.inflate(R.layout.list_item_left_menu, parent, false)
            // Only menu rows get the MenuBackgrounds background; header rows keep their layout's
            // own background.
            view.background = MenuBackgrounds.createBackground(parent.context)
            LeftMenuItemViewHolder(view)
        }
    }

    /**
     * Left empty because the overridden onBindViewHolder below does all binding.
     */
    override fun bindItem(leftMenuItemViewHolder: LeftMenuItemViewHolder, position: Int) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType: Int = getItemViewType(position)
        // Any type other than LEFT_MENU_ITEM_TYPE is treated as a header, which matches
        // getItemViewType since it returns only these two values.
        when {
            viewType == LEFT_MENU_ITEM_TYPE -> {
                val itemViewHolder: LeftMenuItemViewHolder = holder as LeftMenuItemViewHolder
                itemViewHolder.bind(getItem(position),
                        selectedPosition == position)
            }
            else -> {
                val itemViewHolder: HeaderViewHolder = holder as HeaderViewHolder
                itemViewHolder.bind(getItem(position))
            }
        }
    }

    /**
     * The old row is refreshed before the field changes so that its highlight is cleared, and then
     * the new row is refreshed. For example, moving from 2 to 5 rebinds both rows, and each bind
     * sets isActivated from selectedPosition.
     */
    fun setSelectedPosition(position: Int) {
        notifyItemChanged(selectedPosition)
        selectedPosition = position
        notifyItemChanged(selectedPosition)
    }

    companion object {

        private val HEADER_ITEM_TYPE = 0
        private val LEFT_MENU_ITEM_TYPE = 1
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val headerView: LeftMenuHeaderView

        init {
            // The root of header_left_menu must be a LeftMenuHeaderView, or this cast throws
            // ClassCastException.
            this.headerView = itemView as LeftMenuHeaderView
        }

        fun bind(item: LeftMenuItem) {
            headerView.applyTheme()
            headerView.findViewById<TextView>(R.id.left_drawer_district).text = item.title
        }
    }

    inner class LeftMenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val itemView: LeftMenuItemView

        init {
            // The root of list_item_left_menu must be a LeftMenuItemView, or this cast throws
            // ClassCastException.
            this.itemView = itemView as LeftMenuItemView
        }

        fun bind(item: LeftMenuItem, selected: Boolean) {
            itemView.bind(item)

            itemView.isActivated = selected

            // The click handler is set again on every bind, so a recycled row reports the item it
            // is showing now.
            itemView.setOnClickListener { listener.invoke(item.type) }
        }
    }
}
