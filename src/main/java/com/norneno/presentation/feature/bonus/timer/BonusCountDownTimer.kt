package com.norneno.presentation.feature.bonus.timer

import android.os.CountDownTimer
import com.norneno.domain.utility.CalendarFactory
import java.util.Date

/**
 * Counts down to [date] once a second, giving the message (a template with one %s) filled with the
 * time left as HH:mm:ss; at the date it calls the finish listener. A date already past finishes at once.
 */
class BonusCountDownTimer(private val date: Date?) {

    private var message = "%s"
    private var onTick: ((String) -> Unit)? = null
    private var onFinish: (() -> Unit)? = null
    private var timer: CountDownTimer? = null

    fun setMessage(message: String) {
        this.message = message
    }

    fun setOnTick(listener: (String) -> Unit) {
        onTick = listener
    }

    fun setOnFinish(listener: () -> Unit) {
        onFinish = listener
    }

    fun start() {
        cancel()
        val left = (date?.time ?: 0L) - CalendarFactory.getInstance().timeInMillis
        if (left <= 0) {
            onFinish?.invoke()
            return
        }
        onTick?.invoke(format(left))
        timer = object : CountDownTimer(left, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                this@BonusCountDownTimer.onTick?.invoke(format(millisUntilFinished))
            }

            override fun onFinish() {
                this@BonusCountDownTimer.onFinish?.invoke()
            }
        }.start()
    }

    fun cancel() {
        timer?.cancel()
        timer = null
    }

    private fun format(millis: Long): String {
        val seconds = millis / 1000
        return message.format(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60))
    }
}
