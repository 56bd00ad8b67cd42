/*
 * A sale card whose description folds open and shut when tapped, with an arrow showing which way
 * it is. bindSale stores the Sale, fills the title, description and image, and applies the Sale's
 * isShowDetail flag without animation. A tap on the container flips that flag on the Sale itself
 * and animates the description between zero and its measured height. onSizeChanged reapplies the
 * flag after a resize. The expanded state lives on the Sale, so binding the same Sale again shows
 * the same state.
 */
package com.norneno.presentation.feature.sale.view

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.app.analytics.Analytics
import com.norneno.data.dto.Sale
import com.norneno.presentation.base.view.ArrowView
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.extensions.bindView
import com.norneno.utils.setScaleRatio

class SalesItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr) {
    private val container by bindView<View>(R.id.sales_item_container)
    private val contentView by bindView<View>(R.id.sale_content)
    private val nameTextView by bindView<TextView>(R.id.sales_item_name)
    private val descriptionTextView by bindView<TextView>(R.id.sales_item_description)
    private val imageView by bindView<WebImageView>(R.id.sales_item_image)
    private val arrowImageView by bindView<ArrowView>(R.id.sale_arrow)
    /**
     * Set only by bindSale, which must run before a tap or applyDetailState, or access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sale: Sale

    override fun onFinishInflate() {
        super.onFinishInflate()

        imageView.setSize(25, 10)
        container.setOnClickListener {
            // The flag must flip before animateDetail, which reads it to pick the direction. It is
            // written on the shared Sale, so the state outlasts this view's binding.
            sale.isShowDetail = !sale.isShowDetail
            animateDetail()
            Analytics.trackSaleClick()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The description height depends on the new width, so it is applied again once laid out
        if (::sale.isInitialized) {
            // The new width only counts once layout finishes. Posting the call lets targetHeight
            // measure against the new contentView width.
            post {
                applyDetailState()
            }
        }
    }

    fun bindSale(sale: Sale) {
        this.sale = sale

        nameTextView.text = sale.title
        descriptionTextView.text = sale.description
        imageView.loadUrl(sale.imageUrl, true, scaleType = ImageView.ScaleType.CENTER_CROP)

        applyDetailState()
    }

    private fun applyDetailState() {
        val isShow = sale.isShowDetail

        // Collapsed means 0. Expanded means the full height measured for the current width.
        val height = if (isShow) targetHeight else 0
        descriptionTextView.setScaleRatio(height)
        arrowImageView.setRotationArrow(isShow)
    }

    private fun animateDetail() {
        val isShow = sale.isShowDetail

        if (isShow) {
            animateHeight(0, targetHeight, AccelerateInterpolator())
        } else {
            // Collapsing starts from the height now on screen, so a tap mid-expand shrinks from
            // where the text is rather than jumping.
            animateHeight(descriptionTextView.height, 0, DecelerateInterpolator())
        }

        arrowImageView.animateRotationArrow(isShow)
    }

    /**
     * The description is measured at contentView's exact width with no height limit, which gives
     * the height its whole text needs. Each read calls measure on descriptionTextView.
     */
    private val targetHeight: Int
        get() {
            val widthSpec = MeasureSpec.makeMeasureSpec(contentView.width, MeasureSpec.EXACTLY)
            descriptionTextView.measure(widthSpec, MeasureSpec.UNSPECIFIED)
            return descriptionTextView.measuredHeight
        }

    /**
     * Passes each frame's integer to setScaleRatio over 300 ms, the same call applyDetailState
     * uses for the static state. For example, expanding from 0 to 120 with AccelerateInterpolator
     * starts slowly and ends fast.
     */
    private fun animateHeight(from: Int, to: Int, interpolator: TimeInterpolator) {
        val valueAnimator = ValueAnimator.ofInt(from, to)
        valueAnimator.addUpdateListener {
            descriptionTextView.setScaleRatio(it.animatedValue as Int)
        }
        valueAnimator.duration = 300
        valueAnimator.interpolator = interpolator
        valueAnimator.start()
    }
}
