/*
 * Keeps a Google map scrollable when it sits inside a SwipeRefreshLayout. While a gesture is in
 * progress, each intercepted touch asks the parent not to intercept and switches off swipe
 * refresh. Both are restored on ACTION_UP or ACTION_CANCEL. The refresh layout is looked up lazily
 * on the first touch.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.gms.maps.MapView

/**
 * Кастомная реализация [MapView] для возможности скролла внутри [android.support.v4.widget.SwipeRefreshLayout]
 */
class NestedMapView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null
) : MapView(context, attrs) {

    /**
     * Set on the first lookup, so the ancestor walk runs once even when no SwipeRefreshLayout is
     * found.
     */
    private var initialized = false
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        findSwipeRefreshParent()
        when (ev?.action) {
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
				parent.requestDisallowInterceptTouchEvent(false)
				swipeRefreshLayout?.isEnabled = true
			}
            else -> {
				parent.requestDisallowInterceptTouchEvent(true)
				swipeRefreshLayout?.isEnabled = false
			}
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Находим [SwipeRefreshLayout] среди родителей, если есть
     */
    private fun findSwipeRefreshParent() {
        if (!initialized) {
            initialized = true
            var current = parent
            // Only the direct parent and up to three further ancestors are checked; a deeper
            // SwipeRefreshLayout stays null.
            for (i in 0 until 4) {
                if (current is SwipeRefreshLayout) {
                    swipeRefreshLayout = current
                    break
                }
                current = current?.parent
            }
        }
    }
}
