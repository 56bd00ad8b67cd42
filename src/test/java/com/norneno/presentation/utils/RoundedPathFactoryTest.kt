package com.norneno.presentation.utils

import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoundedPathFactoryTest {

    private fun region(path: Path) = Region().apply { setPath(path, Region(0, 0, 100, 50)) }

    /** Whether the pixels next to the top-left, top-right, bottom-right and bottom-left corners are filled. */
    private fun corners(path: Path) = region(path).let {
        listOf(it.contains(1, 1), it.contains(98, 1), it.contains(98, 48), it.contains(1, 48))
    }

    @Test
    fun onlyTheRequestedCornersAreRounded() {
        val rect = RectF(0f, 0f, 100f, 50f)
        // Parameters run tr, tl, bl, br.
        assertEquals(listOf(true, false, false, true),
            corners(RoundedPathFactory.createRoundedPath(rect, 10f, 10f, true, false, false, true)))
        assertEquals(listOf(false, true, true, false),
            corners(RoundedPathFactory.createRoundedPath(rect, 10f, 10f, false, true, true, false)))
        // Negative radii give square corners.
        assertEquals(listOf(true, true, true, true),
            corners(RoundedPathFactory.createRoundedPath(rect, -10f, -10f, true, true, true, true)))
    }

    @Test
    fun radiiAreCappedAtHalfEachSide() {
        // Capped to 50 x 25 the four corners make an ellipse; Skia's own scaling of the
        // 100 x 100 radii would give 25 x 25 circles that still fill (15, 3).
        val path = RoundedPathFactory.createRoundedPath(RectF(0f, 0f, 100f, 50f), 100f, 100f, true, true, true, true)
        assertEquals(false, region(path).contains(15, 3))
        assertEquals(true, region(path).contains(50, 1))
    }
}
