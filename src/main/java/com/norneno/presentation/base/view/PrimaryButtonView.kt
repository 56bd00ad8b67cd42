package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import com.NorneNo.TolyattiShinsei.R
import com.norneno.presentation.utils.ThemeColors

class PrimaryButtonView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {

	override fun onFinishInflate() {
		super.onFinishInflate()
		// The editor preview uses the resource colour and placeholder text. At runtime the tint
		// comes from ThemeColors.getMainColor. MULTIPLY blends it into the existing background.
		if (isInEditMode) {
			background?.setColorFilter(ContextCompat.getColor(context, R.color.main_color), PorterDuff.Mode.MULTIPLY)
			text = "Button"
		} else {
			background?.setColorFilter(ThemeColors.getMainColor(context), PorterDuff.Mode.MULTIPLY)
		}
	}

	override fun setEnabled(enabled: Boolean) {
		super.setEnabled(enabled)
		// Disabled buttons are dimmed to 40% opacity on every setEnabled call.
		alpha = if (enabled) 1.0f else 0.4f
	}
}
