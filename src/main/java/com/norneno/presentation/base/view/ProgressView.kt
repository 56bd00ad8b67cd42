package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.norneno.utils.ViewUtils

/**
 * Прогресс
 */
class ProgressView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewCallbacks {

	override fun onFinishInflate() {
		super.onFinishInflate()

		// Clickable so taps on the overlay are consumed and do not reach views beneath it.
		isClickable = true
	}

	override fun show() = ViewUtils.show(this)

	override fun hide() = ViewUtils.hide(this)

}
