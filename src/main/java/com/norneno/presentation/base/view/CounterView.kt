/*
 * Shows a number between a plus and a minus button and reports taps to a CounterListener. It never
 * changes its own count, so the shown number only moves when a caller sets count. The layout holds
 * a horizontal and a vertical copy of the controls, and init picks one by the orientation given at
 * construction, keeping its count text in countView. In the horizontal form, setBasketVisible can
 * swap the buttons for a single basket label whose tap also counts as a plus.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.NorneNo.TolyattiShinsei.R
import com.NorneNo.TolyattiShinsei.R.id as ViewIds
import com.norneno.extensions.getDimensionPixelSize
import com.norneno.extensions.hide
import com.norneno.extensions.hideKeyboard
import com.norneno.utils.ContextUtils
import com.norneno.extensions.setVisible
import com.norneno.extensions.show
import com.norneno.presentation.utils.DrawableFactory

class CounterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The initializer writes the backing field without running the setter, so the text stays as
     * the layout has it until count is first assigned.
     */
    var count: Int = 0
        set(value) {
            field = value
            countView.text = value.toString()
        }

    var listener: CounterListener? = null
    private val countView: BaseTextView

    private var basketVisible: Boolean = false

    /**
     * Orientation is read only once, here, so calling setOrientation later does not change which
     * group is visible or wired.
     */
    init {
        inflate(context, R.layout.custom_counter_layout, this)

        val counterGroupHorizontal: RelativeLayout = findViewById(ViewIds.counterGroupHorizontal)
        counterGroupHorizontal.setVisible(orientation == HORIZONTAL)
        val counterGroupVertical: LinearLayout = findViewById(ViewIds.counterGroupVertical)
        counterGroupVertical.setVisible(orientation == VERTICAL)

        val plus: BaseImageView
        val plusContainer: View
        val minus: BaseImageView
        val minusContainer: View
        if (orientation == HORIZONTAL) {
            plus = findViewById(ViewIds.counterPlusHorizontal)
            plusContainer = findViewById(ViewIds.counterPlusHorizontalContainer)
            minus = findViewById(ViewIds.counterMinusHorizontal)
            minusContainer = findViewById(ViewIds.counterMinusHorizontalContainer)
            countView = findViewById(ViewIds.counterCountHorizontal)
        } else {
            plus = findViewById(ViewIds.counterPlusVertical)
            plusContainer = findViewById(ViewIds.counterPlusVerticalContainer)
            minus = findViewById(ViewIds.counterMinusVertical)
            minusContainer = findViewById(ViewIds.counterMinusVerticalContainer)
            countView = findViewById(ViewIds.counterCountVertical)
        }

        // Both icons are multiplied by the theme's button-text color, and both containers get the
        // same rounded background in the theme's background color.
        val tint = ContextUtils.getColorFromAttr(context, R.attr.colorButtonText)
        plus.setColorFilter(tint, PorterDuff.Mode.MULTIPLY)
        minus.setColorFilter(tint, PorterDuff.Mode.MULTIPLY)

        val rectRadius = getDimensionPixelSize(R.dimen.main_radius)
        plusContainer.background = DrawableFactory.createRoundedDrawable(ContextUtils.getColorFromAttr(context, R.attr.colorBackground), rectRadius.toFloat())
        minusContainer.background = DrawableFactory.createRoundedDrawable(ContextUtils.getColorFromAttr(context, R.attr.colorBackground), rectRadius.toFloat())

        plusContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                v.hideKeyboard()
                // Plus taps stop reaching the listener once count is 99 or more, while minus taps
                // are passed on for any count.
                if (count < 99) {
                    listener?.onPlusClicked()
                }
            }
        })
        minusContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                v.hideKeyboard()
                listener?.onMinusClicked()
            }
        })
    }

    fun setBasketVisible(onBasket: Boolean) {
        // Vertical counters ignore this call and keep their buttons.
        if (orientation != HORIZONTAL) return

        basketVisible = onBasket

        // Showing the basket hides the plus/minus row and sets a fresh click listener on the label
        // on every call. Its tap calls onPlusClicked without the 99 limit or the keyboard hiding
        // that the buttons use.
        if (orientation == HORIZONTAL && basketVisible) {
            findViewById<LinearLayout>(ViewIds.counterGroupHorizontalLinear).hide()
            findViewById<BaseTextView>(ViewIds.counterBasket).show()

            findViewById<BaseTextView>(ViewIds.counterBasket).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    listener?.onPlusClicked()
                }
            })
        } else {
            findViewById<LinearLayout>(ViewIds.counterGroupHorizontalLinear).show()
            findViewById<BaseTextView>(ViewIds.counterBasket).hide()
        }
    }

    interface CounterListener {
        fun onPlusClicked()
        fun onMinusClicked()
    }
}
