/*
 * Builds a rectangle path where each corner is rounded or square independently, with the radii
 * kept inside the rectangle's bounds.
 */
package com.norneno.presentation.utils

import android.graphics.Path
import android.graphics.RectF

object RoundedPathFactory {

    fun createRoundedPath(
        rect: RectF,
        inputRx: Float,
        inputRy: Float,
        tr: Boolean,
        tl: Boolean,
        bl: Boolean,
        br: Boolean
    ): Path {
        val path = Path()
        var rx = inputRx
        var ry = inputRy
        // Radii are clamped to between 0 and half the side. For example, rx 80 on a rect 100 wide
        // becomes 50, so opposite corners meet without overlapping.
        if (rx < 0f) {
            rx = 0f
        }
        if (ry < 0f) {
            ry = 0f
        }
        val width = rect.right - rect.left
        val height = rect.bottom - rect.top
        if (rx > width / 2f) {
            rx = width / 2f
        }
        if (ry > height / 2f) {
            ry = height / 2f
        }

        // addRoundRect reads radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left, which is why the flags appear in that order and not in parameter order.
        path.addRoundRect(
            rect,
            floatArrayOf(
                if (tl) rx else 0f, if (tl) ry else 0f,
                if (tr) rx else 0f, if (tr) ry else 0f,
                if (br) rx else 0f, if (br) ry else 0f,
                if (bl) rx else 0f, if (bl) ry else 0f
            ), Path.Direction.CW
        )
        return path
    }
}
