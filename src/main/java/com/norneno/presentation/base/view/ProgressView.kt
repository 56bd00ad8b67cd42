/*
 * Full-frame progress overlay that both progress and loading callbacks show or hide. Both pairs
 * route to the same ViewUtils calls, so they are interchangeable.
 */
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
) : FrameLayout(context, attrs, defStyleAttr), ViewCallbacks, IProgress {

	override fun onFinishInflate() {
		super.onFinishInflate()

		// A clickable overlay consumes touches that land on it instead of passing them to views
		// behind it.
		isClickable = true
	}

	fun show() = ViewUtils.show(this)

	fun hide() = ViewUtils.hide(this)

	override fun showProgress() = show()

	override fun hideProgress() = hide()

	override fun showLoading() = show()

	override fun hideLoading() = hide()

}
