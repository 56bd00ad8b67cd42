package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.norneno.uikit.adapter.listener.ItemClickListener

/**
 * Вью с лоадером
 */

class LoadingItemView @JvmOverloads constructor(
    context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val view: LoadingItemView get() = this

    private var clickEnabled = false

     /**
      * Clicks reach the listener only while clickEnabled is true, which a non-null listener sets; a
      * null listener turns the click into a no-op.
      */
     fun setListener(listener: ItemClickListener?) { clickEnabled = listener != null; setOnClickListener {
         if (clickEnabled) {
             listener?.onItemClick()
         }
     }}
}
