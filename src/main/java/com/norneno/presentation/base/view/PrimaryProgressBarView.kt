/*
 * Indeterminate progress bar tinted with the theme's main colour once inflation finishes.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ProgressBar
import com.norneno.presentation.utils.ThemeColors

class PrimaryProgressBarView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null
) : ProgressBar(context, attrs) {

	override fun onFinishInflate() {
		super.onFinishInflate()
		// MULTIPLY blends the main colour into the existing spinner drawable.
		indeterminateDrawable?.setColorFilter(ThemeColors.getMainColor(context), PorterDuff.Mode.MULTIPLY)
	}

}
