/*
 * Image view showing the down-arrow drawable, turned 180 degrees for the expanded state either at
 * once or over 200 ms.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import com.NorneNo.TolyattiShinsei.R

/**
 * A down arrow that turns up when its row is expanded.
 */
class ArrowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseImageView(context, attrs, defStyleAttr) {

    init {
        setImageResource(R.drawable.ic_arrow_down)
    }

    fun setRotationArrow(expanded: Boolean) {
        // Cancels any running rotation first, so its later frames cannot overwrite the angle set
        // here.
        animate().cancel()
        rotation = if (expanded) 180f else 0f
    }

    fun animateRotationArrow(expanded: Boolean) {
        animate().rotation(if (expanded) 180f else 0f).setDuration(200L).start()
    }
}
