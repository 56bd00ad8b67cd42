/*
 * Image view that centers icons without enlarging them and hands each resource to IconSizer before
 * showing it.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.norneno.presentation.base.view.titlelist.IconSizer

class IconImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseImageView(context, attrs, defStyleAttr) {

    init {
        scaleType = ImageView.ScaleType.CENTER_INSIDE
    }

    override fun setImageResource(resId: Int) {
        // Sizing runs before the image is set, on every setImageResource call.
        IconSizer.applyIconSize(this, resId)
        super.setImageResource(resId)
    }
}
