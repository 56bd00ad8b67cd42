/*
 * A card view that shows one bonus report: its date, remaining balance, type icon, description,
 * total and spent amounts, and two labels for when the bonus becomes available and when it
 * expires. bind stores the report, which every helper reads, then fills all the child views. Each
 * label's text is picked from the whole-day difference given by DateTimeUtils; when that
 * difference is zero, a countdown starts, and its finish calls bind again. Timers are cancelled on
 * rebind and on detach, and both labels are recomputed on attach.
 */
package com.norneno.presentation.feature.bonus.view

import android.content.Context
import android.util.AttributeSet
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ResourceUtils
import com.norneno.utils.formatPrice
import com.norneno.extensions.getColorCompat
import com.norneno.extensions.hide
import com.norneno.extensions.show
import com.norneno.data.settings.AppSettings
import com.norneno.data.dto.bonuses.BonusReport
import com.norneno.domain.icon.BonusIconResolver
import com.norneno.domain.utility.DateFormatter
import com.norneno.domain.utility.CalendarFactory
import com.norneno.presentation.base.view.IconDateTextView
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.feature.bonus.timer.BonusCountDownTimer
import com.norneno.presentation.utils.DateTimeUtils

class BonusItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr) {
    /**
     * Used for the one-day and two-day labels, where only the time of day is shown; dateFormat is
     * used for dates three or more days away.
     */
    private val timeFormat = DateFormatter("HH:mm")
    private val dateFormat = DateFormatter.createDefault()
    /**
     * At most one countdown of each kind is held; each start replaces the reference, so only the
     * latest one can be cancelled.
     */
    private var expireTimer: BonusCountDownTimer? = null
    private var availableTimer: BonusCountDownTimer? = null
    private var expireNow: Boolean = false
    private var availableNow: Boolean = false
    /**
     * Null until bind is called; the helpers then return early or use a default.
     */
    private var report: BonusReport? = null

    fun bind(report: BonusReport) {
        // Stored before anything else, because isExpired and both update methods read this field
        // rather than the argument.
        this.report = report

        findViewById<IconDateTextView>(R.id.itemBonusDate).setDate(report.date)
        // The balance left is sum minus sumExpended, e.g. 500 and 200 give 300.
        findViewById<CostTextView>(R.id.itemBonusCost).text = (report.sum - report.sumExpended).formatPrice()
        // Red when nothing is left or the expiry moment has passed, green otherwise; e.g. sum 100
        // and spent 100 give 0, so red.
        findViewById<CostTextView>(R.id.itemBonusCost).setTextColor(
            context.getColorCompat(
                if (report.sum - report.sumExpended <= 0 || isExpired()) R.color.pinkish_red else R.color.pea_green
            )
        )
        updateAvailableView()
        findViewById<IconDateTextView>(R.id.itemBonusType).setIcon(
            BonusIconResolver.resolveIcon(report.type, AppSettings.iconConfig())
        )
        findViewById<IconDateTextView>(R.id.itemBonusType).setText(report.description)
        findViewById<IconDateTextView>(R.id.itemBonusSum).setText(report.sum.formatPrice())
        findViewById<IconDateTextView>(R.id.itemBonusSumExpended).setText(report.sumExpended.formatPrice())


        updateExpireView()
    }

    private fun updateAvailableView() {
        // Any earlier countdown is cancelled first, so a rebound view never has a timer of another
        // bonus, or two timers, writing into the same label.
        availableTimer?.cancel()
        val report = report ?: return

        val date = report.dateAvailable
        // With no availability date, the label is hidden.
        if (date == null) {
            findViewById<IconDateTextView>(R.id.itemBonusDateAvailable).hide()
            return
        }

        if (isAvailable()) {
            findViewById<IconDateTextView>(R.id.itemBonusDateAvailable).hide()
        } else {
            findViewById<IconDateTextView>(R.id.itemBonusDateAvailable).show()

            // number of days until the date
            var dateDif = 0
            // Only the day part of the split is kept. If the callback is never invoked, dateDif
            // stays 0 and the countdown branch runs.
            DateTimeUtils.splitDateDifference(date) { day, _, _, _, _ -> dateDif = day }

            // For example, 5 days shows the full date, 2 or 1 days show only the time with the
            // matching wording, 0 starts a live countdown, and a negative count falls to the plain
            // text.
            when (dateDif) {
                in 3 until Int.MAX_VALUE -> {
                    val time = dateFormat.format(date)
                    findViewById<IconDateTextView>(R.id.itemBonusDateAvailable).setText(
                        String.format(ResourceUtils.getString(R.string.bonus_available_in), time))
                }
                2 -> {
                    val time = timeFormat.format(date)
                    findViewById<IconDateTextView>(R.id.itemBonusDateAvailable).setText(
                        String.format(ResourceUtils.getString(R.string.bonus_available_after_tomorrow_in), time))
                }
                1 -> {
                    val time = timeFormat.format(date)
                    findViewById<IconDateTextView>(R.id.itemBonusDateAvailable).setText(
                        String.format(ResourceUtils.getString(R.string.bonus_available_tomorrow_in), time))
                }
                0 -> {
                    startAvailableTimer()
                }
                else -> {
                    findViewById<IconDateTextView>(R.id.itemBonusDateAvailable).setText(R.string.bonus_available)
                }
            }

            availableNow = dateDif == 0
        }
    }

    private fun startAvailableTimer() {
        // Checked again because the moment may pass between the day check and this call.
        if (report?.dateAvailable == null || isAvailable()) {
            findViewById<IconDateTextView>(R.id.itemBonusDateAvailable).hide()
            return
        }

        val countDownTimer = BonusCountDownTimer(report?.dateAvailable)
        countDownTimer.setMessage(ResourceUtils.getString(R.string.bonus_available_from_timer))
        countDownTimer.setOnTick { time ->
            findViewById<IconDateTextView>(R.id.itemBonusDateAvailable).setText(time)
        }
        // Rebinding re-runs every check; availability is now reached, so the label gets hidden.
        countDownTimer.setOnFinish {
            report?.also { bind(it) }
        }

        // Kept so a later update or a detach can cancel it.
        availableTimer = countDownTimer
        countDownTimer.start()
    }

    private fun isAvailable(): Boolean {
        // A report with no availability date counts as available.
        val date = report?.dateAvailable ?: return true

        val dateCalendar = CalendarFactory.getInstance()
        dateCalendar.time = date

        val now = CalendarFactory.getInstance()

        // An equal millisecond counts as already reached.
        return dateCalendar.timeInMillis <= now.timeInMillis
    }

    private fun updateExpireView() {
        // As for the availability label: no earlier countdown outlives a rebind.
        expireTimer?.cancel()
        val report = report ?: return

        val date = report.dateExpire
        if (date == null) {
            // A report with no expiry date shows the indefinite text.
            findViewById<IconDateTextView>(R.id.itemBonusDateExpire).setText(R.string.bonus_indefinitely)
            return
        }

        // Tested before the dates, so a fully spent bonus shows as spent even if its expiry is
        // still ahead, e.g. sum 300 and spent 300.
        if (report.sum - report.sumExpended <= 0) {
            findViewById<IconDateTextView>(R.id.itemBonusDateExpire).setText(R.string.bonus_spent)
            return
        }

        // number of days until the date
        var dateDif = 0
        DateTimeUtils.splitDateDifference(date) { day, _, _, _, _ -> dateDif = day }

        when (dateDif) {
            in 3 until Int.MAX_VALUE -> {
                val time = dateFormat.format(date)
                findViewById<IconDateTextView>(R.id.itemBonusDateExpire).setText(
                    String.format(ResourceUtils.getString(R.string.bonus_expire_in), time))
            }
            2 -> {
                val time = timeFormat.format(date)
                findViewById<IconDateTextView>(R.id.itemBonusDateExpire).setText(
                    String.format(ResourceUtils.getString(R.string.bonus_expire_after_tomorrow_in), time))
            }
            1 -> {
                val time = timeFormat.format(date)
                findViewById<IconDateTextView>(R.id.itemBonusDateExpire).setText(
                    String.format(ResourceUtils.getString(R.string.bonus_expire_tomorrow_in), time))
            }
            0 -> {
                startExpireTimer()
            }
            else -> {
                findViewById<IconDateTextView>(R.id.itemBonusDateExpire).setText(R.string.bonus_expire)
            }
        }

        expireNow = dateDif == 0
    }

    private fun startExpireTimer() {
        // Unlike the availability label, this one stays visible and shows the expired text.
        if (report?.dateExpire == null || isExpired()) {
            findViewById<IconDateTextView>(R.id.itemBonusDateExpire).setText(R.string.bonus_expire)
            return
        }

        val countDownTimer = BonusCountDownTimer(report?.dateExpire)
        countDownTimer.setMessage(ResourceUtils.getString(R.string.bonus_expire_from_timer))
        countDownTimer.setOnTick { time ->
            findViewById<IconDateTextView>(R.id.itemBonusDateExpire).setText(time)
        }
        // The rebind also turns the balance red, since isExpired now returns true.
        countDownTimer.setOnFinish {
            report?.also { bind(it) }
        }

        expireTimer = countDownTimer
        countDownTimer.start()
    }

    private fun isExpired(): Boolean {
        // Without an expiry date a bonus never expires.
        val date = report?.dateExpire ?: return false

        val dateCalendar = CalendarFactory.getInstance()
        dateCalendar.time = date

        val now = CalendarFactory.getInstance()

        return dateCalendar.timeInMillis <= now.timeInMillis
    }

    /**
     * Detaching cancels the countdowns, so the labels are recomputed here; a bonus still on its
     * zero day gets a fresh timer.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateAvailableView()
        updateExpireView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stops tick and finish callbacks from writing into, or rebinding, a view that is no
        // longer on screen.
        expireTimer?.cancel()
        availableTimer?.cancel()
    }
}
