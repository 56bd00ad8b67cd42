/*
 * Turns a stream of touch events into begin, scale and end callbacks for a pinch gesture. For each
 * event it averages the active pointers into a focus point, averages each pointer's distance from
 * that focus on each axis, and combines the two axis spans into one diagonal span. Adding or
 * lifting a pointer ends any running gesture and resets the previous span to the current one. On
 * each move the listener gets onScale, and the previous span is advanced only when the listener
 * returns true. Down, up and cancel events end any gesture that is still running.
 */
package com.norneno.presentation.base.view.photoview

import android.content.Context
import android.util.Log
import android.view.MotionEvent

internal class MultiTouchScaleDetector(private val mContext: Context, private val mListener: ScaleListener) {
    var focusX = 0f
        private set

    var focusY = 0f
        private set

    private var currentSpan: Float = 0f
    private var previousSpan = 0f

    private var spanX = 0f
    private var spanY = 0f

    private var previousSpanX = 0f
    private var previousSpanY = 0f

    /**
     * Ratio of the current span to the last accepted span: a previous span of 200 and a current
     * span of 250 give 1.25. Before any span is recorded it is 1.
     */
    val scaleFactor: Float
        get() = if (previousSpan > 0) currentSpan / previousSpan else 1f

    var inProgress = false
        private set

    fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.actionMasked

        val streamComplete = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
        // A new down event closes any leftover gesture first. Up and cancel finish the stream
        // here, without computing a span.
        if (action == MotionEvent.ACTION_DOWN || streamComplete) {
            if (inProgress) {
                mListener.onScaleEnd(this)
                inProgress = false
            }
            if (streamComplete) {
                return true
            }
        }

        val configChange = action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP

        val pointerUp = action == MotionEvent.ACTION_POINTER_UP
        // The lifting pointer is still in a pointer-up event, so it is skipped in both loops and
        // left out of the divisor. With three pointers and one lifting, the averages use two.
        val skipIndex = if (pointerUp) event.actionIndex else -1

        var sumX = 0.0f
        var sumY = 0.0f

        val count = event.pointerCount

        //for sum axis of every pointer that on view
        for (i in 0 until count) {
            if (skipIndex == i) {
                continue
            }
            sumX += event.getX(i)
            sumY += event.getY(i)
        }

        val divisor = (if (pointerUp) count - 1 else count).toFloat()
        val focusX = sumX / divisor
        val focusY = sumY / divisor

        //calculate average deviation from every point and center
        var devSumX = 0f
        var devSumY = 0f
        for (i in 0 until count) {
            if (skipIndex == i) {
                continue
            }
            devSumX += Math.abs(event.getX(i) - focusX)
            devSumY += Math.abs(event.getY(i) - focusY)
        }

        // Mean absolute deviation times two. Pointers at x=100 and x=300 give a focus of 200 and
        // deviations summing to 200; 200/2*2 = 200, the distance between them.
        val spanX = devSumX / divisor * 2
        val spanY = devSumY / divisor * 2

        //Hypotenuse
        val span = Math.sqrt(
            (spanX * spanX + spanY * spanY).toDouble()
        ).toFloat()

        Log.i("scaleGestureDetector", span.toString())

        val wasInProgress = inProgress
        // A span of zero (one pointer, or pointers on the same spot) or a change in pointer count
        // ends the running gesture.
        if (wasInProgress && (span == 0f || configChange)) {
            mListener.onScaleEnd(this)
            inProgress = false
        }

        // Setting previous equal to current makes the first scaleFactor after a pointer change 1
        // instead of a jump.
        if (configChange) {
            this.spanX = spanX
            this.previousSpanX = this.spanX
            this.spanY = spanY
            this.previousSpanY = this.spanY
            this.currentSpan = span
            this.previousSpan = this.currentSpan
        }

        // onScaleBegin's result decides whether the gesture runs. If it returns false, begin is
        // tried again on the next event with a non-zero span.
        if (!inProgress && span != 0f) {
            this.focusX = focusX
            this.focusY = focusY
            inProgress = mListener.onScaleBegin(this)
        }

        if (action == MotionEvent.ACTION_MOVE) {
            this.spanX = spanX
            this.spanY = spanY
            this.currentSpan = span
            var updatePrev = true

            this.focusX = focusX
            this.focusY = focusY

            if (inProgress) {
                updatePrev = mListener.onScale(this)
            }
            // When onScale returns false, the previous spans are kept, so later factors are
            // measured from the last accepted span and small moves add up.
            if (updatePrev) {
                this.previousSpanX = this.spanX
                this.previousSpanY = this.spanY
                this.previousSpan = this.currentSpan
            }
        }

        return true
    }

    interface ScaleListener {
        fun onScaleBegin(detector: MultiTouchScaleDetector): Boolean

        fun onScale(detector: MultiTouchScaleDetector): Boolean

        fun onScaleEnd(detector: MultiTouchScaleDetector)
    }
}
