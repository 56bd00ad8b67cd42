/*
 * Renders one feedback entry as a rounded, shadowed card showing the date, text, author name with
 * a status icon, an optional image and an optional answer. bind stores the FeedBack and mode,
 * fills each child view in turn, then recolours the card's shadow. The image click handler, set up
 * once after inflation, reads the stored feedBack.
 */
package com.norneno.presentation.feature.feedback.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.NorneNo.TolyattiShinsei.R
import com.norneno.extensions.getColorCompat
import com.norneno.extensions.getAttrColor
import com.norneno.extensions.bindView
import com.norneno.extensions.setVisible
import com.norneno.data.dto.feedback.FeedBack
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.view.IconDateTextView
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.feature.menu.dialog.ImagePreviewDialog
import com.norneno.presentation.utils.DrawableFactory

class FeedBackItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr) {

    private val dateTextView: IconDateTextView by bindView(R.id.item_feedback_date)
    private val textFeedBack: IconDateTextView by bindView(R.id.item_feedback_text)
    private val answerText: IconDateTextView by bindView(R.id.item_feedback_answer)
    private val statusImageView: IconDateTextView by bindView(R.id.item_feedback_status)
    private val imageView: WebImageView by bindView(R.id.item_feedback_image)
    private val answerView: View by bindView(R.id.answer_view)

    private val mainShadowColor by lazy {
        context.getAttrColor(R.attr.colorShadow)
    }
    private val peaGreenColor by lazy {
        context.getColorCompat(R.color.pea_green)
    }
    private val pinkishRedColor by lazy {
        context.getColorCompat(R.color.pinkish_red)
    }

    /**
     * Assigned only in bind. The image click listener reads it, so bind must run before the image
     * can be tapped.
     */
    private lateinit var feedBack: FeedBack
    /**
     * Null or any mode other than FEEDBACK_USER leaves the card with the theme's colorShadow.
     */
    private var sourceType: FeedBackMode? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        imageView.setOnClickListener {
            // Read at click time, so a reused view previews the image of the feedback bound most
            // recently.
            val url = feedBack.imageUrl
            if (url.isNullOrEmpty().not()) {
                (context as? BaseActivity)?.let {
                    ImagePreviewDialog(it.supportFragmentManager, feedBack.imageUrl!!).show()
                }
            }
        }
        imageView.background = DrawableFactory.createShadowDrawable(context)
    }

    fun bind(feedBack: FeedBack, sourceType: FeedBackMode?) {
        this.feedBack = feedBack
        this.sourceType = sourceType

        dateTextView.setDate(feedBack.date)
        textFeedBack.setText(feedBack.text)
        // bindName sets the label text before bindStatus colours that same view and adds its icon.
        bindName()
        bindStatus()
        bindImage()
        bindAnswer()
        applyShadow()
    }

    private fun bindName() {
        // Both null and "" fall back to the anonymous name string.
        if (feedBack.name.isNullOrEmpty()) {
            statusImageView.setText(R.string.feedback_anonymous_name)
        } else {
            statusImageView.setText(feedBack.name)
        }
    }

    private fun bindStatus() {
        when (feedBack.status) {
            FeedBackType.POSITIVE -> {
                statusImageView.setTextColor(peaGreenColor)
                statusImageView.setIconResource(R.drawable.ic_positive_feedback, shouldClearColor = true)
            }
            FeedBackType.NEGATIVE -> {
                statusImageView.setTextColor(pinkishRedColor)
                statusImageView.setIconResource(R.drawable.ic_negative_feedback, shouldClearColor = true)
            }
            else -> {
            }
        }
    }

    private fun bindImage() {
        val url = feedBack.imageUrl
        // Visibility is recomputed on every bind, so a reused card hides its image when the new
        // feedback has no URL.
        imageView.setVisible(url.isNullOrEmpty().not())
        if (url.isNullOrEmpty().not()) {
            imageView.loadUrl(url, false)
        }
    }

    private fun bindAnswer() {
        val answer = feedBack.answer
        // Hiding answerView covers answerText as well, so stale answer text stays set but is not
        // shown.
        answerView.setVisible(answer.isNullOrEmpty().not())
        if (answer.isNullOrEmpty().not()) {
            answerText.setText(answer)
        }
    }

    private fun applyShadow() {
        setShadowColor(getShadowColor())
    }

    // The user's own feedback is tinted by whether it has been published
    private fun getShadowColor(): Int {
        // For example, FEEDBACK_USER with isPublished false gives pinkishRedColor, and with
        // isPublished true gives peaGreenColor. A null mode gives mainShadowColor whatever
        // isPublished is.
        when (sourceType) {
            FeedBackMode.FEEDBACK_USER -> {
                return if (feedBack.isPublished) {
                    peaGreenColor
                } else {
                    pinkishRedColor
                }
            }
            else -> {
            }
        }
        return mainShadowColor
    }
}
