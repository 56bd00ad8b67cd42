package com.norneno.presentation.feature.history.timer

import android.os.CountDownTimer
import com.norneno.data.dto.history.Order
import java.util.Locale

/**
 * Counts down, once a second, to the order's `timestamp_countdown` (epoch seconds) and reports
 * the time left as "HH:MM:SS"; at the end it reports "00:00:00" and then finishes. An order without
 * a countdown finishes at once.
 */
class OrderCountdownTimer(order: Order) {

    private val endMillis: Long = (order.timestampCountdown?.toLongOrNull() ?: 0L) * 1000

    private var onTick: ((String) -> Unit)? = null
    private var onFinish: (() -> Unit)? = null
    private var timer: CountDownTimer? = null

    fun setOnTickListener(listener: (String) -> Unit) {
        onTick = listener
    }

    fun setOnFinishListener(listener: () -> Unit) {
        onFinish = listener
    }

    fun start() {
        timer?.cancel()
        val left = endMillis - System.currentTimeMillis()
        timer = object : CountDownTimer(left.coerceAtLeast(0L), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                this@OrderCountdownTimer.onTick?.invoke(format(millisUntilFinished))
            }

            override fun onFinish() {
                this@OrderCountdownTimer.onTick?.invoke(format(0L))
                this@OrderCountdownTimer.onFinish?.invoke()
            }
        }.start()
    }

    fun cancel() {
        timer?.cancel()
        timer = null
    }

    /** Whole seconds, rounded up, so the first tick of a 90 s countdown reads "00:01:30". */
    private fun format(millis: Long): String {
        val seconds = (millis + 999) / 1000
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
