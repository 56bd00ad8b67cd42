/*
 * Lays out an icon beside a date or text label, with a second text view styled the same way as the
 * label. Init inflates the layout and sets the icon, its tint, the spacing, the icon side and the
 * text options, either from XML attributes or from edit-mode sample values. onFinishInflate then
 * moves the icon and label into place. Later setters change the icon, the text and its style, but
 * not the arrangement.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.annotation.StyleRes
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.NorneNo.TolyattiShinsei.R
import com.norneno.extensions.applyTextStyle
import com.norneno.extensions.getDimensionPixelSize
import com.norneno.extensions.hide
import com.norneno.extensions.bindView
import com.norneno.utils.ContextUtils
import com.norneno.extensions.show

import java.util.Date

class IconDateTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val iconContainer by bindView<View>(R.id.custom_icon_child_container)
    private val iconView by bindView<IconImageView>(R.id.custom_icon_date_icon)
    private val dateView by bindView<DateTextView>(R.id.custom_icon_date_text)
    private val maskView by bindView<DateTextView>(R.id.custom_icon_date_mask)

    /**
     * appliedIconPosition records the side last laid out and iconPosition the side asked for. Both
     * start at 0, so a position of 0 never triggers a change.
     */
    private var appliedIconPosition: Int = 0
    private var iconPosition: Int = 0
    private var dateSpacing = 0

    init {
        inflate(context, R.layout.custom_icon_date_text_view, this)

        // With neither edit mode nor attrs, nothing is set: the position stays 0, the spacing 0
        // and the icon as the layout defines it.
        when {
            isInEditMode -> {
                setIcon(R.drawable.ic_calendar)
                setText(R.string.app_name)
                iconPosition = 0
                dateSpacing = getDimensionPixelSize(R.dimen.spacing_big_half)
            }

            attrs != null -> {
                val arr = context.theme.obtainStyledAttributes(
                    attrs,
                    R.styleable.IconDateTextView,
                    0,
                    0
                )

                try {
                    val iconId = arr.getResourceId(R.styleable.IconDateTextView_dateIcon, 0)
                    val iconColor = arr.getResourceId(R.styleable.IconDateTextView_dateIconColor, 0)
                    // A missing color attribute reads as 0 and falls back to black.
                    val resolved = if (iconColor == 0) Color.BLACK else ContextUtils.getColorCompat(context, iconColor)
                    iconView.setImageResource(iconId)
                    iconView.setColorFilter(resolved, PorterDuff.Mode.MULTIPLY)

                    // -1 marks an absent spacing, which falls back to spacing_big_half. Any other
                    // value, 0 included, is used as it is.
                    val spacing = arr.getDimensionPixelOffset(R.styleable.IconDateTextView_dateSpacing, -1)
                    dateSpacing = if (spacing == -1) getDimensionPixelSize(R.dimen.spacing_big_half) else spacing
                    iconPosition = arr.getInt(R.styleable.IconDateTextView_dateIconPosition, 0)

                    // With no icon attribute the resource id is 0, so the icon is hidden.
                    // setIconResource shows it again.
                    if (iconId == 0) {
                        iconView.hide()
                    }

                    val textStyle = arr.getResourceId(R.styleable.IconDateTextView_dateTextStyle, 0)
                    val ellipsizeMode = arr.getInt(R.styleable.IconDateTextView_dateEllipsize, -1)
                    // 1 maps to START, 2 to MIDDLE and any other value to END; for example, 3
                    // gives END. The result is applied only when the attribute is present.
                    val ellipsize = when (ellipsizeMode) {
                        0x01 -> TextUtils.TruncateAt.START
                        0x02 -> TextUtils.TruncateAt.MIDDLE
                        else -> TextUtils.TruncateAt.END
                    }
                    val maxLines = arr.getInt(R.styleable.IconDateTextView_dateMaxLines, -1)

                    // The style goes to both text views so they stay matched, while ellipsize and
                    // maxLines go only to dateView.
                    dateView.applyTextStyle(textStyle)
                    maskView.applyTextStyle(textStyle)

                    if (ellipsizeMode != -1) {
                        dateView.setEllipsize(ellipsize)
                    }
                    if (maxLines != -1) {
                        dateView.setMaxLines(maxLines)
                    }
                } finally {
                    // This sits in finally so the TypedArray is returned even if a lookup throws.
                    arr.recycle()
                }
            }
        }
    }

    /**
     * Runs when this view itself is inflated from XML, after its children exist. A view built in
     * code never reaches this, so its icon side stays as the layout file has it.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        applyIconPosition()
    }

    // Position 0 puts the icon at the start with the text after it; any other value puts the text first.
    private fun applyIconPosition() {
        // Skips the work when the side is unchanged, so position 0 leaves the layout file's rules
        // and margins as they are.
        if (appliedIconPosition == iconPosition) return

        // For example, position 1 puts the label at the parent's start with marginEnd =
        // dateSpacing and the icon container after it. Params that are not
        // RelativeLayout.LayoutParams are skipped silently.
        if (iconPosition != 0) {
            (iconContainer.layoutParams as? RelativeLayout.LayoutParams)?.run {
                addRule(RelativeLayout.END_OF, dateView.getId())
                removeRule(RelativeLayout.ALIGN_PARENT_START)
            }
            (dateView.layoutParams as? RelativeLayout.LayoutParams)?.run {
                addRule(RelativeLayout.ALIGN_PARENT_START)
                removeRule(RelativeLayout.END_OF)
                marginStart = 0
                marginEnd = dateSpacing
            }
        } else {
            (iconContainer.layoutParams as? RelativeLayout.LayoutParams)?.run {
                addRule(RelativeLayout.ALIGN_PARENT_START)
                removeRule(RelativeLayout.END_OF)
            }
            (dateView.layoutParams as? RelativeLayout.LayoutParams)?.run {
                addRule(RelativeLayout.END_OF, iconContainer.getId())
                removeRule(RelativeLayout.ALIGN_PARENT_START)
                marginStart = dateSpacing
                marginEnd = 0
            }
        }
        appliedIconPosition = iconPosition
    }

    fun setDate(date: Date?) {
        // A null date is ignored and the previous text stays.
        date?.let { dateView.setDate(it) }
    }

    fun setIcon(@DrawableRes iconRes: Int) {
        setIconResource(iconRes, false)
    }

    fun setIconResource(@DrawableRes res: Int, shouldClearColor: Boolean) {
        // setIcon passes false, so a tint from the XML attribute is kept. Showing the view undoes
        // the hide done when no icon attribute was given.
        if (shouldClearColor) iconView.clearColorFilter()
        iconView.setImageResource(res)
        iconView.show()
    }

    fun setText(@StringRes textId: Int) {
        dateView.setText(textId)
    }

    fun setTextColor(@ColorInt colorInt: Int) {
        // Only dateView is recolored, and maskView keeps its own color.
        dateView.setTextColor(colorInt)
    }

    fun setText(text: String?) {
        text?.let { dateView.text = it }
    }

    fun setTextStyle(@StyleRes textStyleRes: Int) {
        dateView.applyTextStyle(textStyleRes)
        maskView.applyTextStyle(textStyleRes)
    }
}
