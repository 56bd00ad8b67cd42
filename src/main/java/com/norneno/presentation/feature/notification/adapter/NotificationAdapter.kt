/*
 * Holds the notifications and binds each one into a NotificationItemView row inflated from
 * list_item_notification.
 */
package com.norneno.presentation.feature.notification.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.Notification
import com.norneno.presentation.feature.notification.view.NotificationItemView

/** The notifications list, in the order the server sends it (newest first). */
class NotificationAdapter : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

    private val items = mutableListOf<Notification>()

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not shown; null just empties the list.
     */
    fun setItems(notifications: List<Notification>?) {
        items.clear()
        notifications?.let { items += it }
        notifyDataSetChanged()
    }

    /**
     * The layout's root must be a NotificationItemView, or this cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder =
        NotificationViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_notification, parent, false) as NotificationItemView)

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.view.bindNotification(items[position])
    }

    override fun getItemCount(): Int = items.size

    class NotificationViewHolder(val view: NotificationItemView) : RecyclerView.ViewHolder(view)
}
