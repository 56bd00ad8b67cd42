/*
 * Sends and dispatches two app-wide broadcasts: an order status change with no payload, and a
 * bonuses expiration that carries a message string. The companion helpers build and send the
 * intents. A subclass registers an instance with the filter from createFilter() and overrides the
 * open hooks, which onReceive calls by matching the intent's action.
 */
package com.norneno.domain.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

open class OrderEventReceiver : BroadcastReceiver() {

    companion object {
        private const val ACTION_CHANGE_STATUS_ORDER = "com.norneno.CHANGE_STATUS_ORDER"
        private const val ACTION_BONUSES_EXPIRATION = "com.norneno.BONUSES_EXPIRATION"

        private const val KEY_MESSAGE = "KEY_MESSAGE"

        fun sendChangeStatusOrder(context: Context) {
            val intent = Intent()
            intent.action = ACTION_CHANGE_STATUS_ORDER
            context.sendBroadcast(intent)
        }

        /**
         * A null messageString sends nothing, so receivers never get a bonuses broadcast without
         * its text.
         */
        fun sendBonusesExpiration(context: Context, messageString: String?) {
            if (messageString != null) {
                val intent = Intent()
                intent.action = ACTION_BONUSES_EXPIRATION
                intent.putExtra(KEY_MESSAGE, messageString)
                context.sendBroadcast(intent)
            }
        }
    }

    /**
     * Must list the same actions that onReceive handles, since createFilter registers exactly
     * these.
     */
    private val actions = listOf<String>(
            ACTION_CHANGE_STATUS_ORDER,
            ACTION_BONUSES_EXPIRATION)

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.action?.let {
            when (it) {
                ACTION_CHANGE_STATUS_ORDER -> onChangeStatusOrder()
                ACTION_BONUSES_EXPIRATION -> {
                    // A bonuses broadcast that lacks the string extra is dropped without calling
                    // the hook.
                    intent.getStringExtra(KEY_MESSAGE)?.let {
                        s -> onBonusesExpiration(s)
                    }
                }
            }
        }
    }

    fun createFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        for (action in actions) {
            intentFilter.addAction(action)
        }
        return intentFilter
    }

    /**
     * Empty defaults let a subclass override only the events it cares about.
     */
    open fun onChangeStatusOrder() {}

    open fun onBonusesExpiration(messageString: String) {}

}
