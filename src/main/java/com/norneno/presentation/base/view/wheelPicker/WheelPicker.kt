/*
 * One pixel offset drives everything: the selected position, which rows are drawn and where, and
 * how they fade. A drag moves the offset directly. Releasing starts a Scroller as either a fling
 * or a short settle, and computeScroll copies the scroller's position into the offset each frame.
 * When the scroller ends with settling set, the offset snaps to a row centre and the listener is
 * called, so settling is what separates reported rests from silent jumps.
 */
package com.norneno.presentation.base.view.wheelPicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.Scroller
import com.NorneNo.TolyattiShinsei.R
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A vertical wheel of items drawn with toString(). Dragging or flinging scrolls it; it always comes
 * to rest on one item, and the listener hears of every rest after a scroll (a selection made
 * without animation is not reported).
 */
open class WheelPicker(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Gets the item at rest and its index; null items are not reported.
     */
    interface OnItemSelectedListener {
        fun onItemSelected(picker: WheelPicker, data: Any, position: Int)
    }

    private val data = mutableListOf<Any?>()
    private var listener: OnItemSelectedListener? = null

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, resources.displayMetrics)
    }
    private val itemHeight: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, resources.displayMetrics).roundToInt()
    /**
     * Read once at construction; black is used when the attribute is missing or is not a colour.
     */
    private val textColor = themeColor(R.attr.colorMainText, Color.BLACK)
    private val selectedTextColor = themeColor(R.attr.colorPrimary, Color.BLACK)

    private val scroller = Scroller(context)
    private var velocityTracker: VelocityTracker? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
    private val maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity
    private var lastTouchY = 0f
    private var dragging = false
    /**
     * True while a running scroll should end with a snap and a listener call; cleared whenever a
     * scroll is stopped early.
     */
    private var settling = false

    /**
     * Scroll distance from the first item: item i is centred at offset i * itemHeight.
     */
    private var offset = 0

    /**
     * Offset of the last item's centre; 0 for an empty or single-item list.
     */
    private val maxOffset: Int get() = Math.max(0, data.size - 1) * itemHeight

    /**
     * Rounds to the nearest row and clamps, so overscrolled offsets still map to the first or last
     * item. Example: with 40 px rows an offset of 70 gives 1.75, rounded to 2.
     */
    val currentItemPosition: Int
        get() = if (data.isEmpty()) 0 else (offset.toFloat() / itemHeight).roundToInt().coerceIn(0, data.size - 1)

    fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        this.listener = listener
    }

    /**
     * Replaces the items, keeping the selected position where the new list has it.
     */
    fun setData(items: List<*>) {
        // Read before the list changes. Example: position 7 becomes 4 in a new list of 5 items.
        val position = currentItemPosition
        data.clear()
        data.addAll(items)
        // Stopping the scroller and clearing settling means this change is never reported.
        scroller.forceFinished(true)
        settling = false
        offset = position.coerceIn(0, Math.max(0, data.size - 1)) * itemHeight
        requestLayout()
        invalidate()
    }

    fun selectItem(position: Int, animate: Boolean) {
        // Ignores out-of-range positions, which is every position when the list is empty.
        if (position !in data.indices) return
        val target = position * itemHeight
        scroller.forceFinished(true)
        if (animate) {
            settling = true
            scroller.startScroll(0, offset, 0, target - offset, SELECT_DURATION)
        } else {
            settling = false
            offset = target
        }
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val textWidth = data.maxOfOrNull { textPaint.measureText(it.toString()) } ?: 0f
        // The width fits the widest item's text plus one row height of room and the padding; the
        // height shows five rows.
        val width = textWidth.roundToInt() + paddingLeft + paddingRight + itemHeight
        val height = itemHeight * VISIBLE_ITEMS + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        if (data.isEmpty()) return
        val centerX = (paddingLeft + width - paddingRight) / 2f
        val centerY = (paddingTop + height - paddingBottom) / 2f
        val textCenter = (textPaint.descent() + textPaint.ascent()) / 2
        // Widened by one row on each side so partly shown edge rows are drawn; the loop clamps
        // them to valid indices.
        val first = ((offset - centerY) / itemHeight).toInt() - 1
        val last = ((offset + centerY) / itemHeight).toInt() + 1
        val selected = currentItemPosition
        for (i in Math.max(0, first)..Math.min(data.size - 1, last)) {
            // The row at the current offset lands on centerY, and the other rows sit whole row
            // heights above or below it.
            val y = centerY + i * itemHeight - offset
            // Items fade out towards the edges of the wheel.
            val distance = (abs(y - centerY) / centerY).coerceIn(0f, 1f)
            textPaint.color = if (i == selected) selectedTextColor else textColor
            // Alpha falls from 255 at the centre to about 77 at the edge and beyond.
            textPaint.alpha = (255 * (1f - 0.7f * distance)).roundToInt()
            // Moving the baseline by textCenter centres the glyphs on y; a null item draws as the
            // text null.
            canvas.drawText(data[i].toString(), centerX, y - textCenter, textPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false on an empty or disabled wheel lets the touch go to other views.
        if (!isEnabled || data.isEmpty()) return false
        val tracker = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
        tracker.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking over the gesture.
                parent?.requestDisallowInterceptTouchEvent(true)
                scroller.forceFinished(true)
                settling = false
                lastTouchY = event.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Positive when the finger moves up, which scrolls towards later items.
                val dy = lastTouchY - event.y
                // Movement within the touch slop is still treated as a possible tap.
                if (!dragging && abs(dy) > touchSlop) dragging = true
                if (dragging) {
                    // A drag may overscroll by one row past either end; the settle on release
                    // brings it back.
                    offset = (offset + dy.roundToInt()).coerceIn(-itemHeight, maxOffset + itemHeight)
                    lastTouchY = event.y
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                tracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                val velocity = tracker.yVelocity.toInt()
                if (dragging && abs(velocity) > minFlingVelocity) {
                    // The velocity is negated because a finger moving down lowers the offset. The
                    // fling's end is clamped between the first and last item.
                    scroller.fling(0, offset, 0, -velocity, 0, 0, 0, maxOffset)
                    // Moves the end point to the nearest row centre, so a fling always stops on an
                    // item.
                    scroller.finalY = nearestOffset(scroller.finalY)
                    settling = true
                    invalidate()
                } else if (dragging) {
                    settleAt(nearestOffset(offset))
                } else {
                    // A tap moves the tapped item to the centre.
                    val tapped = currentItemPosition + ((event.y - height / 2f) / itemHeight).roundToInt()
                    // Example: with 40 px rows on a 200 px high view, a tap at y = 170 is 70 px
                    // below the centre, 1.75 rounded to 2 rows after the current one.
                    settleAt(tapped.coerceIn(0, data.size - 1) * itemHeight)
                }
                releaseTracker()
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture snaps to the nearest item, even if no drag had started.
                settleAt(nearestOffset(offset))
                releaseTracker()
            }
        }
        // Consuming ACTION_DOWN keeps the rest of the gesture coming to this view.
        return true
    }

    /**
     * The framework calls this while drawing after invalidate. Each call advances the scroller and
     * asks for another frame until it finishes.
     */
    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.currY
            invalidate()
        } else if (settling) {
            settling = false
            // Makes the resting offset an exact row centre before it is reported.
            offset = nearestOffset(offset)
            invalidate()
            val position = currentItemPosition
            data[position]?.let { listener?.onItemSelected(this, it, position) }
        }
    }

    private fun settleAt(target: Int) {
        settling = true
        scroller.startScroll(0, offset, 0, target - offset, SELECT_DURATION)
        invalidate()
    }

    /**
     * Rounds to the nearest row index within the list, then converts back to pixels.
     */
    private fun nearestOffset(value: Int): Int =
        (value.toFloat() / itemHeight).roundToInt().coerceIn(0, Math.max(0, data.size - 1)) * itemHeight

    private fun releaseTracker() {
        velocityTracker?.recycle()
        velocityTracker = null
        // Clears dragging so the next gesture starts as a possible tap.
        dragging = false
    }

    private fun themeColor(attr: Int, default: Int): Int {
        val value = TypedValue()
        // Any value that is not a plain colour integer falls back to the default.
        return if (context.theme.resolveAttribute(attr, value, true) && value.type >= TypedValue.TYPE_FIRST_COLOR_INT &&
            value.type <= TypedValue.TYPE_LAST_COLOR_INT) value.data else default
    }

    companion object {
        private const val VISIBLE_ITEMS = 5
        private const val SELECT_DURATION = 250
    }
}
