/*
 * Shows a home screen widget with the first active order's countdown, time, status and prepayment
 * mark, or an empty state when there is no such order. Each update builds a RemoteViews for a
 * layout picked by size and pushes the fixed parts. After a short delay it requests orders and
 * binds the result. Countdown timers and the last bound order for each widget id live in the
 * companion maps, because every broadcast gets a fresh provider. A bound order starts a timer
 * whose ticks push the timer text and whose finish reruns the whole update.
 */
package com.norneno.presentation.feature.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ContextUtils
import com.norneno.presentation.utils.ThemeColors
import com.norneno.utils.ResourceUtils
import com.norneno.utils.ViewUtils
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.ws.response.OrdersResponse
import com.norneno.domain.Globals
import com.norneno.domain.async.callback.ResponseHandler
import com.norneno.domain.command.OrdersPagedRequest
import com.norneno.domain.controller.CommandExecutor
import com.norneno.domain.helpers.OrderStatusHelper
import com.norneno.domain.utility.DateFormatter
import com.norneno.presentation.feature.history.timer.OrderCountdownTimer
import com.norneno.presentation.feature.locations.activity.LocationActivity
import java.util.Locale
import javax.inject.Inject

class TimeOrderAppWidget : AppWidgetProvider() {

    /**
     * Filled in onReceive, so it is set for every callback that super.onReceive dispatches,
     * including onUpdate and onAppWidgetOptionsChanged.
     */
    @Inject lateinit var norneNoController: CommandExecutor

    private val iconTint = Color.WHITE
    private val timeFormatter = DateFormatter("HH:mm", Locale.getDefault())

    override fun onReceive(context: Context?, intent: Intent?) {
        // Injected per broadcast rather than at construction: the test host (Robolectric) builds
        // manifest receivers before Application.onCreate sets Globals.instance.
        Globals.instance.getAppComponent().inject(this)
        super.onReceive(context, intent)
        // The refresh button's broadcast carries a single EXTRA_APPWIDGET_ID, not
        // EXTRA_APPWIDGET_IDS, so super.onReceive does not route it to onUpdate; this branch
        // updates that one widget when the "UPDATE_APPWIDGET" flag is true.
        val id = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        val update = intent?.getBooleanExtra("UPDATE_APPWIDGET", false)
        if (context != null &&
            id != null && id != AppWidgetManager.INVALID_APPWIDGET_ID &&
            update != null && update) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            updateWidget(context, appWidgetManager, id)
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Broadcasts from sendUpdateBroadcast end up here for every placed widget, and each id
        // gets its own RemoteViews and its own request.
        appWidgetIds.forEach {
            updateWidget(context, appWidgetManager, it)
        }
    }

    override fun onAppWidgetOptionsChanged(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        if (context != null && appWidgetManager != null) {
            // Passing true rebuilds the layout for the new size and redraws the last order at once,
            // without the progress indicator.
            updateWidget(context, appWidgetManager, appWidgetId, true)
        }
    }

    /**
     * Pushes the layout first so the click targets and the header work while data loads. With
     * optionsChanged, the cached order is redrawn at once and a fresh load follows without the
     * progress indicator; otherwise the progress shows until the response. The same views object
     * is captured by the later callbacks and the timer, so each later push resends it with their
     * changes added.
     */
    private fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, id: Int, optionsChanged: Boolean = false) {
        val views = createViews(context, appWidgetManager, id)

        val intent = Intent(context, LocationActivity::class.java).apply {
            putExtra("EXTRA_REDIRECT_MENU_ITEM", MenuTypeItem.ORDER_HISTORY)
        }
        views.setOnClickPendingIntent(R.id.widget_time_order_container, PendingIntent.getActivity(context, 0, intent, 0))

        // The image and its color filter are set through method-name calls on the view; the filter
        // tints the background with the theme's main color.
        views.setInt(R.id.widget_time_order_top_container_background, "setImageResource", R.drawable.bg_widget_timer_order_top)
        views.setInt(R.id.widget_time_order_top_container_background, "setColorFilter", ThemeColors.getMainColor(context))

        ContextUtils.getBitmap(context, R.drawable.ic_refresh_round_small, iconTint)?.let {
            views.setImageViewBitmap(R.id.widget_time_order_refresh, it)
        }
        // Each widget's refresh button gets a PendingIntent keyed by its own id, which brings the
        // broadcast back to the single-widget branch in onReceive.
        views.setOnClickPendingIntent(R.id.widget_time_order_refresh, WidgetUpdater.createUpdatePendingIntent(context, id))

        appWidgetManager.updateAppWidget(id, views)
        // lastOrders[id] is null when nothing has been bound yet in this process, so a resize then
        // shows the empty state until the load finishes.
        if (optionsChanged) bindOrder(views, lastOrders[id], context, appWidgetManager, id)
        loadOrders(views, context, appWidgetManager, id, !optionsChanged)
    }

    private fun loadOrders(views: RemoteViews, context: Context, appWidgetManager: AppWidgetManager, id: Int, showProgress: Boolean) {
        if (showProgress) setLoading(views, true, appWidgetManager, id)
        // The request runs 300 ms later on the main thread. The captured views, context and id tie
        // the result to the widget that asked for it.
        Handler(Looper.getMainLooper()).postDelayed({
            // Fetches one page of up to 20 orders with no state filter. Only the first order that
            // OrderStatusHelper.isActive accepts is shown: a page of [done, active A, active B]
            // shows A, and a null list or a page with no active order gives the empty state.
            val ordersRequest = OrdersPagedRequest(context, orderState = null, pageSize = 20)
            val responseHandler = ResponseHandler<OrdersResponse>().apply {
                setShowError(false)
                // An error clears the progress and falls back to the empty state, which also sets
                // lastOrders[id] to null.
                onError { _ ->
                    setLoading(views, false, appWidgetManager, id)
                    bindOrder(views, null, context, appWidgetManager, id)
                }
                onSuccess {
                    setLoading(views, false, appWidgetManager, id)
                    val order = it.orders?.filter { order -> OrderStatusHelper.isActive(order) }?.getOrNull(0)
                    bindOrder(views, order, context, appWidgetManager, id)
                }
            }
            norneNoController.execute(ordersRequest, responseHandler)
        }, 300)
    }

    /**
     * Records the order for later resizes and cancels the widget's running timer first, so a
     * rebind never leaves two timers writing the same timer text.
     */
    private fun bindOrder(views: RemoteViews, order: Order?, context: Context, appWidgetManager: AppWidgetManager, id: Int) {
        lastOrders[id] = order
        activeTimers[id]?.cancel()
        if (order == null) {
            toggleEmptyState(views, true)
            appWidgetManager.updateAppWidget(id, views)
            return
        }
        toggleEmptyState(views, false)

        val timer = OrderCountdownTimer(order).apply {
            setOnTickListener { text -> views.setTextViewText(R.id.widget_time_order_timer, text); appWidgetManager.updateAppWidget(id, views) }
            // When the countdown ends, the whole widget is rebuilt and reloaded, so the finished
            // order is replaced by the next active one or by the empty state.
            setOnFinishListener { updateWidget(context, appWidgetManager, id) }
            start()
        }
        activeTimers[id] = timer
        // fitTimerText only adds a size action to views; the final updateAppWidget below pushes
        // it.
        fitTimerText(context, views, appWidgetManager, id)

        val dateTemplate = ResourceUtils.getString(R.string.history_order_time)
        val date = String.format(dateTemplate, timeFormatter.format(order.date))
        views.setTextViewText(R.id.widget_time_order_date, date)

        // The large layout puts the history_order_status label before the status. The small one
        // shows the bare status text and instead carries the prepayment icon.
        val text = if (isLargeLayout(views)) ResourceUtils.getString(R.string.history_order_status) + " " + OrderStatusHelper.getStatusText(order.status)
            else OrderStatusHelper.getStatusText(order.status)
        views.setTextViewText(R.id.widget_time_order_status, text)

        views.setViewVisibility(R.id.widget_time_order_prepayment, if (order.prepayment && !isLargeLayout(views)) View.VISIBLE else View.GONE)
        ContextUtils.getBitmap(context, R.drawable.ic_prepayment, iconTint)?.let {
            views.setImageViewBitmap(R.id.widget_time_order_prepayment, it)
        }

        appWidgetManager.updateAppWidget(id, views)
    }

    private fun createViews(context: Context, appWidgetManager: AppWidgetManager, id: Int): RemoteViews {
        val options = getWidgetOptions(id, appWidgetManager)
        // The layout is chosen from the minimum width and height. For example, 250 x 170 gives
        // 3 x 2 cells, which selects the large layout.
        val minWidth = options.getMinWidth()
        val minHeight = options.getMinHeight()
        val widthCells = minWidth.pixelsToCells()
        val heightCells = minHeight.pixelsToCells()

        return if (widthCells >= 3 && heightCells >= 2) {
            RemoteViews(context.packageName, R.layout.widget_order_3x2)
        } else {
            RemoteViews(context.packageName, R.layout.widget_order_2x1)
        }
    }

    /**
     * Compares the RemoteViews layout id, so it reflects the choice createViews made for these
     * views.
     */
    private fun isLargeLayout(views: RemoteViews) = views.layoutId == R.layout.widget_order_3x2

    // Shrinks the timer text so that the longest timer value fits the widget width
    private fun fitTimerText(context: Context, views: RemoteViews, appWidgetManager: AppWidgetManager, id: Int) {
        // Only the small layout is resized; the large layout keeps the size from its style.
        if (isLargeLayout(views)) return
        // A throwaway TextView styled like the timer supplies a Paint with matching font settings
        // for measuring.
        val tmpView = TextView(context)
        ViewUtils.setTextStyle(tmpView, R.style.TimerTextStyleSmall)
        val paint = tmpView.paint

        val options = getWidgetOptions(id, appWidgetManager)
        // The available width is the minimum width less 41, in dp, converted to pixels; a zero or
        // negative result leaves the size unchanged.
        val viewWidth = ContextUtils.dpToPx(context, options.getMinWidth() - 41)
        if (viewWidth <= 0) return

        val rect = Rect()
        val longText = "00:00:00"
        paint.getTextBounds(longText, 0, longText.length, rect)
        val filledWidth = rect.width()
        val originalSetting = paint.textSize
        // Scales the text size by the ratio of available width to the measured width of
        // "00:00:00", capped at the style size. For example, at 40 px the text measures 200 px:
        // 150 px available gives 150 / 200 * 40 = 30 px, while 300 px would give 60 px and so
        // stays at 40.
        val size = (viewWidth / filledWidth.toFloat()) * originalSetting
        views.setTextViewTextSize(R.id.widget_time_order_timer, TypedValue.COMPLEX_UNIT_PX, if (size > originalSetting) originalSetting else size)
    }

    private fun getWidgetOptions(id: Int, appWidgetManager: AppWidgetManager?): Bundle? = appWidgetManager?.getAppWidgetOptions(id)
    /**
     * Both readers return 0 when the bundle is null or lacks the key, so a widget without options
     * gets the small layout.
     */
    private fun Bundle?.getMinWidth(): Int = if (this != null && containsKey(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)) (get(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) as Int) else 0
    private fun Bundle?.getMinHeight(): Int = if (this != null && containsKey(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)) (get(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) as Int) else 0

    // Converts a widget dimension into a number of home screen cells; zero counts as one cell
    private fun Int.pixelsToCells() : Int {
        // With 70 per cell after subtracting 30, a width of 110 gives floor(80 / 70) = 1, and 60
        // gives floor(30 / 70) = 0, which becomes 1.
        val cell = 70
        val diff = 30
        return Math.floor((this - diff).toDouble() / cell).toInt().let { if (it == 0) 1 else it }
    }

    /**
     * The companion maps lose entries only here; otherwise they keep every id that was ever bound.
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        appWidgetIds?.forEach { id ->
            // Stops the timer so it no longer pushes updates to a removed widget, and forgets it.
            activeTimers.remove(id)?.cancel()
            lastOrders.remove(id)
        }
    }

    /**
     * Exactly one of the empty message and the content container is visible at a time.
     */
    private fun toggleEmptyState(views: RemoteViews, show: Boolean) {
        views.setViewVisibility(R.id.widget_time_order_empty, if (show) View.VISIBLE else View.GONE)
        views.setViewVisibility(R.id.widget_time_order_content_container, if (show) View.GONE else View.VISIBLE)
    }

    /**
     * The progress indicator and the refresh button swap places. The button goes INVISIBLE rather
     * than GONE, so it keeps its space and the layout does not shift.
     */
    private fun setLoading(views: RemoteViews, show: Boolean, appWidgetManager: AppWidgetManager, id: Int) {
        views.setViewVisibility(R.id.widget_time_order_progress, if (show) View.VISIBLE else View.GONE)
        views.setViewVisibility(R.id.widget_time_order_refresh, if (show) View.INVISIBLE else View.VISIBLE)
        appWidgetManager.updateAppWidget(id, views)
    }

    companion object {
        /**
         * Keyed by widget id and shared by the provider instances created for each broadcast, so a
         * later broadcast can cancel a timer that an earlier one started.
         */
        private val activeTimers = HashMap<Int, OrderCountdownTimer>()

        /**
         * The order each widget shows, kept here beside the timers: every broadcast gets a new
         * provider instance, and a resize redraws it before the reload.
         */
        private val lastOrders = HashMap<Int, Order?>()
    }
}
