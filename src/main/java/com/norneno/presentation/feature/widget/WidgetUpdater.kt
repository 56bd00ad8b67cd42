/*
 * Builds the two broadcasts that make TimeOrderAppWidget reload: one for every placed instance and
 * one for a single widget's refresh button.
 */
package com.norneno.presentation.feature.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent

object WidgetUpdater {

    /**
     * Passing all ids as EXTRA_APPWIDGET_IDS lets AppWidgetProvider.onReceive route the broadcast
     * to onUpdate.
     */
    fun sendUpdateBroadcast(context: Context) {
        val intent = Intent(context, TimeOrderAppWidget::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val widgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, TimeOrderAppWidget::class.java))
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
        context.sendBroadcast(intent)
    }

    fun createUpdatePendingIntent(context: Context, id: Int): PendingIntent {
        val intent = Intent(context, TimeOrderAppWidget::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        intent.putExtra("UPDATE_APPWIDGET", true)
        // The widget id is the request code, so each widget keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
