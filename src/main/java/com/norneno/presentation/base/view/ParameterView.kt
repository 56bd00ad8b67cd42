/*
 * Lays out a horizontal row for choosing a FoodParameter. setParameters recomputes how many
 * columns fit, stores the list and selection, then rebuilds all children. Depending on the count,
 * the compact flag and whether any label overflows, the row is a plain label, a row of selectable
 * chips, or a list selector that opens ModifierOptionsDialog. A trailing options button may
 * follow, which calls modifierListener. Chosen parameters are reported through listener, and the
 * selected look comes from isSelected on selector backgrounds plus text styles.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ContextUtils
import com.norneno.utils.ResourceUtils
import com.norneno.utils.ViewUtils
import com.norneno.utils.animateClick
import com.norneno.presentation.utils.ThemeColors
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.presentation.feature.menu.dialog.ModifierOptionsDialog
import com.norneno.presentation.feature.menu.helper.ItemWidthCalculator
import com.norneno.presentation.utils.DrawableFactory
import kotlin.math.floor

/**
 * Вью для выбора [FoodParameter]
 */
class ParameterView @JvmOverloads constructor(
	context: Context,
	val attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var listener: ((FoodParameter) -> Unit)? = null
    var modifierListener: (() -> Unit)? = null

	private val parameters: MutableList<FoodParameter> = mutableListOf()
	private val horizontalSpacing = context.resources.getDimensionPixelOffset(R.dimen.spacing_normal)
	private val parameterHeight = context.resources.getDimensionPixelSize(R.dimen.parameter_height)
	private val horizontalPadding = context.resources.getDimensionPixelSize(R.dimen.parameter_view_padding_start_end)
	private val inflater: LayoutInflater = LayoutInflater.from(context)
	/**
	 * Narrowest usable column: the food_options label measured at 14sp plus padding on both sides.
	 */
	private val minWidth: Float by lazy {
		val text = ResourceUtils.getString(R.string.food_options)
		val textPaint = Paint()
		textPaint.textSize = context.resources.getDimensionPixelSize(R.dimen.font_size_14).toFloat()
		textPaint.measureText(text) + horizontalPadding * 2
	}
	/**
	 * Column width from ItemWidthCalculator minus spacing on both sides, re-read on every access.
	 */
	private val viewWidth: Int get() = ItemWidthCalculator.calculateColumnWidth() - horizontalSpacing * 2
	private var columnCount: Int = 0
	private var selectedParameter: FoodParameter? = null
	private var compact = false
	private val backgroundColor = ContextUtils.getColorFromAttr(context, R.attr.colorParameterBackground)
	private val selectedBackgroundColor = ContextUtils.getColorFromAttr(context, R.attr.colorParameterBackgroundSelected)
	private val strokeColor = ContextUtils.getColorFromAttr(context, R.attr.colorParameterBackgroundStroke)
	private val cornerRadius = ContextUtils.getDimension(context, R.dimen.main_radius)

	init {
		gravity = Gravity.CENTER_VERTICAL
	}

	fun setParameters(parameters: List<FoodParameter>?, selectedParameter: FoodParameter?, compact: Boolean) {
		updateColumnCount()
		this.compact = compact
		this.parameters.clear()
		parameters?.apply { this@ParameterView.parameters.addAll(this) }
		this.selectedParameter = selectedParameter
		rebuildChildren()
	}

	private fun updateColumnCount() {
		// Each column needs minWidth plus one gap, after one leading gap. Example: viewWidth 600,
		// spacing 16, minWidth 120 gives floor(584 / 136) = 4.
		columnCount = floor((viewWidth - horizontalSpacing) / (horizontalSpacing + minWidth)).toInt()
	}

	private fun rebuildChildren() {
		this.removeAllViews()
		// With no parameters, no children are shown.
		if (parameters.isEmpty()) return

		val parametersSize = parameters.size
		val hasOverflowedText = hasOverflowingText()

		// A single parameter in non-compact mode is a plain label. A compact row that fits fills
		// exactly columnCount slots, with null slots as flexible spacers and the last slot as the
		// options button. For example, 2 parameters and 4 columns give chip, chip, spacer, button.
		// A non-compact row that fits gets one weighted chip per parameter. Otherwise a list
		// selector is used, followed by a fixed options button when compact.
		if (parametersSize == 1 && !compact) {
			addSingleParameter(parameters[0])
		} else if (parametersSize < columnCount && compact && !hasOverflowedText) {
			repeat(columnCount) { i ->
				val parameter = parameters.getOrNull(i)
				val isLastColumn = i == columnCount - 1
				addParameterView(parameter, isLastColumn, selectedParameter == parameter, compact)
			}
		} else if (parametersSize <= columnCount && !compact && !hasOverflowedText) {
			parameters.forEachIndexed { index, parameter ->
				addParameterView(parameter, index == parametersSize - 1, selectedParameter == parameter, true)
			}
		} else if ((parametersSize >= columnCount || hasOverflowedText) && compact) {
			addListParameter()
			addSpacer()
			addParameterView(null, true, selected = false, useWeight = false)
		} else if (parametersSize >= columnCount && !hasOverflowedText || !compact) {
			addListParameter()
		}
	}

	/**
	 * Проверка на переполнение заголовка параметра
	 *
	 * @return true если есть переполнение
	 */
	private fun hasOverflowingText(): Boolean {
		// Too many parameters already forces the list layout, so no measuring is needed. Because
		// the list is non-empty here, this also returns before the division whenever columnCount
		// is 0.
		if (parameters.size > columnCount) return false

		val textPaint = Paint()
		textPaint.textSize = context.resources.getDimensionPixelSize(R.dimen.font_size_14).toFloat()
		val containerWidth = viewWidth
		// Per-chip text room after all gaps and side padding. Example: 600 wide, 4 columns,
		// spacing 16, padding 12 gives (600 - 80) / 4 - 24 = 106 px.
		val availableTextWidth = ((containerWidth - (horizontalSpacing * (columnCount + 1))) / columnCount) - (horizontalPadding * 2)
		for (item in parameters) {
			val text = item.fullDescription
			val textWidth = textPaint.measureText(text)
			if (textWidth > availableTextWidth) {
				return true
			}
		}
		return false
	}

	private fun addSingleParameter(parameter: FoodParameter) {
		val textView = inflater.inflate(R.layout.custom_parameter_text_one, this, false) as TextView
		textView.text = parameter.fullDescription
		addView(textView)
	}

	private fun addListParameter() {
		// Without a selected parameter, nothing is added, so the list layout stays empty.
		if (selectedParameter == null) return
		val layout = inflater.inflate(R.layout.custom_parameter_text_list, this, false)
		layout.background = createBackground(selectedBackgroundColor)
		val listTitleTextView = layout.findViewById<TextView>(R.id.custom_parameter_text_list)
		listTitleTextView.text = selectedParameter?.fullDescription
		layout.setOnClickListener {
            ViewUtils.setTextStyle(listTitleTextView, R.style.ParameterSelectedTextStyle)
			val dialog = ModifierOptionsDialog(context, parameters)
			// The dialog reports an index into the same parameters list shown in the dialog; the
			// title text is updated before the listener is told.
			dialog.setOnItemSelectedListener { position ->
				val fullParameter = parameters[position].fullDescription
				listTitleTextView.text = fullParameter
				listener?.invoke(parameters[position])
			}
            dialog.show()
		}
		addView(layout)
	}

	private fun addParameterView(parameter: FoodParameter?, isLastColumn: Boolean, selected: Boolean, useWeight: Boolean) {
		// A null parameter is a flexible spacer for an empty column, or the options button when it
		// is the last column.
		if (parameter == null && !isLastColumn) {
			val spacer = View(context)
			spacer.layoutParams = LayoutParams(0, parameterHeight, 1f)
			addView(spacer)
		} else if (parameter == null && isLastColumn) {
			val textView = inflater.inflate(R.layout.custom_parameter_modifier_text, this, false) as TextView
			textView.background = createBackground(ThemeColors.getMainColor(context))
			// This tag lets clearSelection skip the options button when resetting text styles.
			textView.tag = "modifier_view"
			if (useWeight) {
				applyChildLayout(textView)
			}
			textView.setText(R.string.food_options)
			textView.setOnClickListener { modifierListener?.invoke() }
			textView.setTextColor(ContextUtils.getColorFromAttr(context, R.attr.colorButtonText))
			addView(textView)
		} else {
			val textView = inflater.inflate(R.layout.custom_parameter_text, this, false) as TextView
			if (useWeight) {
				applyChildLayout(textView)
			}
			textView.background = createBackground(null)
			textView.tag = parameter?.parameterId
			if (selectedParameter == parameter) {
                ViewUtils.setTextStyle(textView, R.style.ParameterSelectedTextStyle)
			} else {
                ViewUtils.setTextStyle(textView, R.style.ParameterUnselectedTextStyle)
			}
			textView.text = parameter?.fullDescription
			textView.isSelected = selected
			textView.setOnClickListener { view ->
                view.animateClick()
				this.clearSelection()
				view.isSelected = true
                ViewUtils.setTextStyle(textView, R.style.ParameterSelectedTextStyle)
                // This branch is reached only with a non-null parameter, so the assertion holds.
                listener?.invoke(parameter!!)
			}
			addView(textView)
		}
		// Fixed-size gaps separate neighbours, and no gap follows the last column.
		if (!isLastColumn) {
			addSpacer()
		}
	}

	private fun createBackground(backgroundColor: Int?): Drawable? {
		val bgColor = backgroundColor ?: this.backgroundColor
		// A null colour falls back to the default parameter background. The selected colour and a
		// 1dp stroke are always applied.
		return DrawableFactory.createStrokedSelector(context, cornerRadius, bgColor, selectedBackgroundColor, ContextUtils.dpToPx(context, 1), strokeColor)
	}

	private fun applyChildLayout(view: TextView) {
		// Zero width with weight 1 makes the chips share the row equally, while the margins from
		// the inflated layout are kept.
		val layoutParams = LayoutParams(0, parameterHeight, 1.0f)
		val lp = view.layoutParams
		if (lp is MarginLayoutParams) {
			layoutParams.marginStart = lp.marginStart
			layoutParams.marginEnd = lp.marginEnd
			layoutParams.topMargin = lp.topMargin
			layoutParams.bottomMargin = lp.bottomMargin
		}
		view.layoutParams = layoutParams
	}

	private fun addSpacer() {
		val spacer = View(context)
		spacer.layoutParams = LayoutParams(horizontalSpacing, horizontalSpacing)
		addView(spacer)
	}

	private fun clearSelection() {
		// getChildAt yields null for index childCount, which the safe call below absorbs.
		for (i in 0..childCount) {
			val child = getChildAt(i)
			if (child is TextView && child.tag != "modifier_view") {
                ViewUtils.setTextStyle(child, R.style.ParameterUnselectedTextStyle)
			}
			child?.isSelected = false
		}
	}
}
