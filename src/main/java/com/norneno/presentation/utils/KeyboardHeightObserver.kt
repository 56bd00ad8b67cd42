/*
 * Keeps content above the soft keyboard by checking the window's visible display frame on every
 * global layout pass. When the frame shrinks, it gives the content view bottom padding equal to
 * the shrink. startObserving and stopObserving attach and detach the same listener instance on the
 * decor view's tree observer, so stopping removes exactly what starting added.
 */
package com.norneno.presentation.utils

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver

class KeyboardHeightObserver(act: Activity, private val contentView: View) {

    private val decorView: View = act.window.decorView
    /**
     * The baseline is taken at construction. Only the bottom edge of the frame is compared, not
     * its height.
     */
    private var previousVisibleHeight: Int = computeVisibleHeight()


    private fun computeVisibleHeight(): Int {
        val frame = Rect()
        decorView.getWindowVisibleDisplayFrame(frame)
        return frame.bottom
    }

    // Pads the content by the amount the visible window frame shrank
    private var globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val newVisibleHeight: Int = computeVisibleHeight()
        if (newVisibleHeight != previousVisibleHeight) {
            // Example: a bottom of 1920 falling to 1100 gives heightDiff 820 and 820 px of
            // padding. When the frame grows back, the diff is negative and the padding returns to
            // 0.
            val heightDiff: Int = previousVisibleHeight - newVisibleHeight
            previousVisibleHeight = newVisibleHeight
            if (heightDiff > 0) {
                if (contentView.paddingBottom != heightDiff) {
                    // setPadding also sets left, top and right padding to 0.
                    contentView.setPadding(0, 0, 0, heightDiff)
                }
            } else if (contentView.paddingBottom != 0) {
                contentView.setPadding(0, 0, 0, 0)
            }
        }
    }


    fun startObserving() {
        // Below KitKat neither method registers or removes anything, so no padding is ever applied
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        }
    }


    fun stopObserving() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        }
    }
}
