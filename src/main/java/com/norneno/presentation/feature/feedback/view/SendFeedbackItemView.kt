/*
 * A feedback card that starts as a compact "write feedback" prompt and expands into a form with a
 * text field, a photo slot, positive and negative toggles and an order selector. The host wires it
 * through setCallbacks: photo taps and the send button are forwarded to those lambdas, and the
 * list passed there is the root that animates the expand and collapse. setOrders fills the order
 * dialog and decides how the selector behaves, while setPhoto and resetForm update the mutable
 * photoFile and selectedOrder that the send button reads.
 */
package com.norneno.presentation.feature.feedback.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.transition.AutoTransition
import android.support.transition.TransitionManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.analytics.tracking.AnalyticsTracker
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.dto.feedback.OrderFeedback
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.settings.AppSettings
import com.norneno.data.ws.response.OrderFeedbackResponse
import com.norneno.domain.utility.DateFormatter
import com.norneno.extensions.bindView
import com.norneno.utils.createDialog
import com.norneno.utils.formatPrice
import com.norneno.extensions.getAttrColor
import com.norneno.extensions.getColorCompat
import com.norneno.extensions.getDrawableCompat
import com.norneno.utils.ResourceUtils.getString
import com.norneno.extensions.hide
import com.norneno.extensions.hideKeyboard
import com.norneno.utils.CollectionUtils.isEmpty
import com.norneno.extensions.show
import com.norneno.utils.showDialog
import com.norneno.extensions.setVisible
import com.norneno.presentation.base.dialog.negativeButton
import com.norneno.presentation.base.dialog.positiveButton
import com.norneno.presentation.base.view.ViewCallbacks
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.feature.main.MainNavigator
import com.norneno.presentation.utils.DrawableFactory
import java.io.File
import java.util.Locale

/**
 * Acts as a ViewCallbacks target, so its progress calls show and hide only the spinner beside the
 * order selector, not the whole card.
 */
class SendFeedbackItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ShadowRoundedView(context, attrs, defStyleAttr), ViewCallbacks {

    private val writeFeedbackContainer: View by bindView(R.id.item_write_feedback_container)
    private val writeFeedbackBonus: TextView by bindView(R.id.item_send_feedback_bonus)
    private val feedbackContainer: View by bindView(R.id.item_send_feedback_container)
    private val imageView: WebImageView by bindView(R.id.item_send_feedback_image)
    private val feedbackText: TextView by bindView(R.id.item_send_feedback_text)
    private val positiveButton: TextView by bindView(R.id.item_send_feedback_positive)
    private val negativeButton: TextView by bindView(R.id.item_send_feedback_negative)
    private val closeSend: View by bindView(R.id.item_send_feedback_close)
    private val selectOrder: TextView by bindView(R.id.item_send_feedback_select_order)
    private val selectOrderIcon: View by bindView(R.id.item_send_feedback_select_icon)
    private val selectOrderProgress: View by bindView(R.id.item_send_feedback_select_progress)
    private val sendButton: View by bindView(R.id.item_send_feedback_send)

    private val dateFormat: DateFormatter by lazy {
        DateFormatter(
            AppDateSettings.getDatePattern(),
            Locale.getDefault()
        )
    }
    private val addPhotoDrawable: Drawable by lazy { context.getDrawableCompat(R.drawable.ic_add_photo) }
    private val peaGreenColor: Int by lazy { context.getColorCompat(R.color.pea_green) }
    private val pinkishRedColor: Int by lazy { context.getColorCompat(R.color.pinkish_red) }
    /**
     * Null means no photo is attached; the image tap reports this as a Boolean, and the value is
     * passed unchanged to the send callback.
     */
    private var photoFile: File? = null
    /**
     * Set only through showOrderDate, either by setOrders or by a pick in the order dialog; its
     * id, or null, is sent with the feedback.
     */
    private var selectedOrder: OrderFeedback? = null
    /**
     * Transition root for switchFeedbackMode; while it is null, taps on the prompt and the close
     * button change nothing.
     */
    private var recyclerView: RecyclerView? = null
    private var imageClickListener: ((Boolean) -> Unit)? = null
    private var sendListener: ((String, FeedBackType?, File?, String?) -> Unit)? = null
    private val orderFeedbackView = OrderFeedbackView(context)
    // The dialog title is the order date label without its placeholder
    private val orderDialog = context.createDialog(
        getString(R.string.feedback_order_date).replace(": %s", ""),
        orderFeedbackView
    )

    /**
     * Picking an order inside the dialog content selects it, updates the selector label and closes
     * the dialog.
     */
    init {
        orderFeedbackView.setOrderFeedbackListener {
            showOrderDate(it)
            orderDialog.dismiss()
        }
    }

    /**
     * Listeners and backgrounds are attached here, after the child views have been inflated, so
     * the bound views can be found.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        setupFeedbackButtons()
        val rippleDrawable = DrawableFactory.createSelectorBackgroundWithColor(
            context,
            context.getAttrColor(R.attr.colorEmptyIconMainAlpha)
        )
        selectOrder.background = rippleDrawable
        feedbackText.background = DrawableFactory.createPressedSelector(context)
        imageView.setImage(addPhotoDrawable)
        imageView.setOnClickListener {
            // Reports whether a photo is already attached, so the host can choose between adding
            // and replacing it.
            imageClickListener?.invoke(photoFile != null)
        }
        writeFeedbackContainer.setOnClickListener {
            AnalyticsTracker.onWriteFeedbackClicked()
            switchFeedbackMode(true)
        }
        sendButton.setOnClickListener {
            it.hideKeyboard()
            // Sends the current text, the chosen tone (null if neither toggle is selected), the
            // photo file and the selected order id.
            sendListener?.invoke(feedbackText.text.toString(), getTypeFeedBack(), photoFile, selectedOrder?.id)
        }
        closeSend.setOnClickListener {
            it.hideKeyboard()
            switchFeedbackMode(false)
        }
        setupBonusVisibility()
    }

    /**
     * Each toggle gets a stroked selector in its own colour, with white text when selected.
     */
    private fun setupFeedbackButtons() {
        val positiveBackground = DrawableFactory.createSelectorWithStroke(context, peaGreenColor)
        positiveButton.background = positiveBackground
        // The selected state must come first, because the empty state set matches every state and
        // would otherwise always win.
        positiveButton.setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(Color.WHITE, peaGreenColor)
            )
        )
        // Selecting one toggle clears the other, so at most one is selected through these clicks.
        positiveButton.setOnClickListener {
            it.isSelected = true
            negativeButton.isSelected = false
        }

        val negativeBackground = DrawableFactory.createSelectorWithStroke(context, pinkishRedColor)
        negativeButton.background = negativeBackground
        negativeButton.setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(Color.WHITE, pinkishRedColor)
            )
        )
        negativeButton.setOnClickListener {
            it.isSelected = true
            positiveButton.isSelected = false
        }
    }

    /**
     * Must be called before the listeners can react: until then image taps and sends are dropped,
     * and the mode switch does nothing.
     */
    fun setCallbacks(
        imageClick: ((Boolean) -> Unit)?,
        send: ((String, FeedBackType?, File?, String?) -> Unit)?,
        recycler: RecyclerView?
    ) {
        imageClickListener = imageClick
        sendListener = send
        recyclerView = recycler
    }

    /**
     * Returns the card to its collapsed prompt with the default image, empty text, no photo, no
     * order and the "select order" label; toggle selection and callbacks are left as they are.
     */
    fun resetForm() {
        imageView.setImage(addPhotoDrawable)
        feedbackText.text = ""
        photoFile = null
        feedbackContainer.hide()
        writeFeedbackContainer.show()
        selectedOrder = null
        selectOrder.text = getString(R.string.feedback_select_order)
    }

    /**
     * Dismisses the keyboard before the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        hideKeyboard()
        super.onDetachedFromWindow()
    }

    /**
     * A null file restores the add-photo placeholder; otherwise the local file path is loaded
     * centre-cropped.
     */
    fun setPhoto(file: File?) {
        photoFile = file
        if (file == null) {
            imageView.setImage(addPhotoDrawable)
        } else {
            imageView.loadUrl(file.absolutePath, scaleType = ImageView.ScaleType.CENTER_CROP)
        }
    }

    /**
     * The dialog always receives the full response, and the number of orders picks the selector
     * mode. For example, with three orders the first one is preselected and a tap opens the
     * dialog; with one order that order is fixed and taps are ignored.
     */
    fun setOrders(feedback: OrderFeedbackResponse?) {
        orderFeedbackView.showOrderFeedbacks(feedback)
        val orders = feedback?.orders
        when {
            // With no orders (or a null response), the selector becomes a link that offers to open
            // the menu through MainNavigator, if the context implements it.
            isEmpty(orders) -> {
                selectOrder.text = getString(R.string.feedback_empty_order)
                selectOrder.setOnClickListener {
                    context.showDialog(R.string.general_go_to_menu) {
                        positiveButton {
                            (context as? MainNavigator)?.showMenuType(MenuTypeItem.MENU)
                        }
                        negativeButton {
                            // Do nothing
                        }
                    }
                }
                selectOrder.gravity = Gravity.CENTER_VERTICAL or Gravity.START
                selectOrderIcon.hide()
            }
            // A single order is shown centred with no chevron and no click handler, because there
            // is nothing else to choose.
            orders?.size == 1 -> {
                showOrderDate(orders.getOrNull(0))
                selectOrder.setOnClickListener(null)
                selectOrder.gravity = Gravity.CENTER
                selectOrderIcon.hide()
            }
            else -> {
                // Several orders: the first is preselected, and the chevron signals that the
                // dialog lets the user pick another.
                showOrderDate(orders?.getOrNull(0))
                selectOrder.setOnClickListener {
                    orderDialog.show()
                }
                selectOrder.gravity = Gravity.CENTER_VERTICAL or Gravity.START
                selectOrderIcon.show()
            }
        }
    }

    /**
     * A null order is ignored, which keeps both the previous selection and the label.
     */
    private fun showOrderDate(order: OrderFeedback?) {
        if (order != null) {
            selectedOrder = order
            selectOrder.text = String.format(
                getString(R.string.feedback_order_date),
                dateFormat.format(order.date)
            )
        }
    }

    private fun setupBonusVisibility() {
        val isBonusEnabled = AppSettings.isBonusesEnabled()
        // A missing feedback accrual becomes -1.0, so the badge stays hidden. It shows only when
        // bonuses are enabled and the amount is strictly positive; for example, 50.0 is passed
        // through formatPrice into the bonus text.
        val bonuses = AppSettings.bonusesSettings?.ruleSettings?.accrual?.feedback ?: -1.0
        val showBonus = isBonusEnabled && bonuses > 0
        writeFeedbackBonus.setVisible(showBonus)
        if (showBonus) {
            writeFeedbackBonus.text = String.format(
                getString(R.string.bonus_send_feedback),
                formatPrice(bonuses)
            )
        }
    }

    /**
     * Positive is checked first, so it wins if both toggles happen to be selected; null when
     * neither is selected.
     */
    private fun getTypeFeedBack(): FeedBackType? {
        return when {
            positiveButton.isSelected -> FeedBackType.POSITIVE
            negativeButton.isSelected -> FeedBackType.NEGATIVE
            else -> null
        }
    }

    /**
     * Starting a delayed transition on the list before the visibility changes animates the card's
     * size change and the resulting shift of neighbouring rows over 225 ms.
     */
    private fun switchFeedbackMode(showForm: Boolean) {
        recyclerView?.let {
            val transition = AutoTransition()
            transition.setDuration(225L)
            TransitionManager.beginDelayedTransition(it, transition)
            if (showForm) {
                writeFeedbackContainer.hide()
                feedbackContainer.show()
            } else if (!showForm) {
                feedbackContainer.hide()
                writeFeedbackContainer.show()
            }
        }
    }

    /**
     * Shows the spinner next to the order selector, for example while orders are loading.
     */
    override fun showProgress() {
        selectOrderProgress.show()
    }

    override fun hideProgress() {
        selectOrderProgress.hide()
    }
}
