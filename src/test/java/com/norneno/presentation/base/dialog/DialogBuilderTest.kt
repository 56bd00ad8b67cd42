package com.norneno.presentation.base.dialog

import android.app.Activity
import android.os.Looper
import android.support.v7.app.AlertDialog
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.showDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DialogBuilderTest {

    @Test
    fun positiveButtonRunsItsActionAndDismisses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light)
        var positive = 0
        var negative = 0

        // The form MainActivity uses to confirm clearing the basket.
        activity.showDialog(R.string.app_name) {
            positiveButton { positive++ }
            negativeButton { negative++ }
        }

        // A support-library AlertDialog is not an android.app.AlertDialog, so ShadowDialog tracks it.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, positive)
        assertEquals(0, negative)
        assertFalse(dialog.isShowing)
    }
}
