package com.norneno.presentation.base.view.inputView

import android.content.Context
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.transition.AutoTransition
import android.support.transition.TransitionManager
import android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
import android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
import android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.SpinnerAdapter
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.b.ResourceUtils
import com.norneno.b.ViewHierarchy
import com.norneno.b.ViewUtils
import com.norneno.presentation.base.view.CheckView
import com.norneno.presentation.base.view.InputView

class TextInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), InputView {

    private val containerLazy = ViewUtils.lazyFind<ConstraintLayout>(this, R.id.text_input_container)
    private val progressLazy = ViewUtils.lazyFind<ProgressBar>(this, R.id.text_input_progress)
    private val titleLazy = ViewUtils.lazyFind<TextView>(this, R.id.text_input_title)
    private val editLazy = ViewUtils.lazyFind<EditText>(this, R.id.text_input_edit)
    private val textLazy = ViewUtils.lazyFind<TextView>(this, R.id.text_input_text)
    private val spinnerLazy = ViewUtils.lazyFind<Spinner>(this, R.id.text_input_spinner)
    private val iconLazy = ViewUtils.lazyFind<ImageView>(this, R.id.text_input_icon)
    private val checkLazy = ViewUtils.lazyFind<CheckView>(this, R.id.text_input_checkbox)
    private val transitionLazy = lazy { AutoTransition().apply { a(TRANSITION_DURATION) } }

    private val container: ConstraintLayout by containerLazy
    private val progress: ProgressBar by progressLazy
    private val titleView: TextView by titleLazy
    val editView: EditText by editLazy
    private val textView: TextView by textLazy
    private val spinnerView: Spinner by spinnerLazy
    private val iconView: ImageView by iconLazy
    private val checkView: CheckView by checkLazy
    private val transition: AutoTransition by transitionLazy

    private var state: FocusState = FocusState.INACTIVE
    private var titleText: String = ""
    private var inputViewType: InputViewType? = null
    private var inputType = 0
    private var required = false
    var valueListener: ((String) -> Unit)? = null
    private var clickListener: View.OnClickListener? = null
    private var checkListener: ((checked: Boolean) -> Unit)? = null
    private var maxLength = 0
    private var currentLength = 0
    /**
     * Each access builds a new ConstraintSet from the container's current layout.
     */
    private val expandTitleSet: ConstraintSet
        get() = ConstraintSet().apply {
            a(container)
            a(titleView.id, ConstraintSet.BOTTOM)
        }

    private val collapseTitleSet: ConstraintSet
        get() = ConstraintSet().apply {
            a(container)
            a(titleView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
        }

    /**
     * Cached list of fields, used by moveFocusForward for the NEXT action.
     */
    private val views = mutableListOf<TextInputView>()

    init {
        inflate(context, R.layout.custom_text_input, this)
    }

    override fun setInputViewType(type: InputViewType) = applyInputViewType(type)
    fun applyInputViewType(type: InputViewType) {
        // Leaving EDIT drops the click and focus handlers and hides the keyboard, so the hidden
        // EditText never reacts again.
        if (type != InputViewType.EDIT && inputViewType == InputViewType.EDIT) {
            resetEditMode()
        }

        inputViewType = type

        ViewUtils.setVisible(iconView, type == InputViewType.SPINNER || type == InputViewType.CLICK)
        ViewUtils.setVisible(checkView, type == InputViewType.CHECKBOX)

        when (type) {
            InputViewType.EDIT -> {
                ViewUtils.show(editView)
                ViewUtils.hide(textView)
                ViewUtils.hide(spinnerView)

                // Reapplies the input type stored by an earlier setInputTypeEdit call made before
                // the view became EDIT.
                setInputTypeEdit(inputType)
                setOnClickListener { setFocus() }

                // Text already shown in TEXT mode is carried into the editor. The TEXT branch
                // copies it back the other way.
                val value = textView.text.toString()
                if (value.isNotEmpty()) ViewUtils.setText(editView, value)

                // Losing focus collapses the title only when the field is empty (clearText(false)
                // does not erase anything).
                editView.onFocusChangeListener = OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                    if (hasFocus) setFocus()
                    else if (!hasFocus) clearText()
                }

                ViewUtils.setTextListener(editView, true) {
                    // The listener gets trimmed text, but the counter counts untrimmed characters,
                    // spaces included.
                    valueListener?.invoke(it.trim())
                    if (maxLength != 0) {
                        currentLength = it.length
                        updateTitleCounter()
                    }
                }
            }
            InputViewType.SPINNER -> {
                ViewUtils.hide(editView)
                ViewUtils.hide(textView)
                ViewUtils.show(spinnerView)

                // Taps on the row and on the icon both open the spinner.
                val listener = OnClickListener { spinnerView.performClick() }
                setOnClickListener(listener)
                iconView.setOnClickListener(listener)
            }
            InputViewType.TEXT -> {
                ViewUtils.hide(editView)
                ViewUtils.show(textView)
                ViewUtils.hide(spinnerView)
                val value = editView.text.toString()
                if (value.isNotEmpty()) textView.text = value
                setOnClickListener(null)
            }
            InputViewType.CLICK -> {
                ViewUtils.hide(editView)
                ViewUtils.show(textView)
                ViewUtils.hide(spinnerView)
            }
            InputViewType.CHECKBOX -> {
                ViewUtils.hide(editView)
                ViewUtils.show(textView)
                ViewUtils.hide(spinnerView)
                // The listener receives the state after the toggle.
                setOnClickListener {
                    ViewUtils.toggle(checkView)
                    ViewUtils.invalidate(checkView)
                    checkListener?.invoke(checkView.isSelected)
                }
            }
        }
    }

    fun setCheckListener(listener: (checked: Boolean) -> Unit) {
        this.checkListener = listener
    }

    fun setCheckbox(selected: Boolean) {
        checkView.isSelected = selected
    }

    private fun resetEditMode() {
        setOnClickListener(null)
        editView.onFocusChangeListener = null
        ViewUtils.hideKeyboard(editView)
    }

    override fun setClickListener(listener: OnClickListener?) {
        clickListener = listener
        setOnClickListener(listener)
    }

    fun setIconClickEnabled(enabled: Boolean) {
        when {
            // Only CLICK views react. Re-enabling restores the listener saved by setClickListener.
            inputViewType != InputViewType.CLICK -> return
            enabled -> {
                ViewUtils.show(iconView)
                setOnClickListener(clickListener)
            }
            !enabled -> {
                ViewUtils.hide(iconView)
                setOnClickListener(null)
            }
        }
    }

    fun setSpinnerAdapter(adapter: SpinnerAdapter, listener: AdapterView.OnItemSelectedListener?) {
        ViewUtils.show(spinnerView)
        spinnerView.adapter = adapter
        spinnerView.onItemSelectedListener = listener
        // The selection starts at the first item and the title is expanded, because a spinner
        // always shows a value.
        spinnerView.setSelection(0)
        state = FocusState.ACTIVE
        updateState(false, false, true)
    }

    override fun setSpinnerPosition(position: Int) {
        spinnerView.setSelection(position)
        updateState(false, false, true)
    }

    fun setFocus(requestFocus: Boolean = true) {
        state = FocusState.ACTIVE
        updateState(requestFocus, true, true)
    }

    fun clearText(clearValue: Boolean = false) {
        if (clearValue) {
            when (inputViewType) {
                InputViewType.EDIT -> editView.setText("")
                else -> textView.text = ""
            }
        }

        // Emptiness is checked after the optional clear, so only an empty field returns to
        // INACTIVE.
        val isEmpty = when (inputViewType) {
            InputViewType.EDIT -> editView.text.isEmpty()
            else -> textView.text.isEmpty()
        }

        if (isEmpty) {
            state = FocusState.INACTIVE
            updateState(true, true, true)
        }
    }

    private enum class FocusState { ACTIVE, INACTIVE }

    fun setInputTypeEdit(type: Int) {
        // The type is stored even when the view is not EDIT yet, so that switching to EDIT later
        // can apply it.
        inputType = type
        if (inputViewType != InputViewType.EDIT) return

        // apply type
        editView.inputType = type

        val showPasswordMode = when {
            type and TYPE_TEXT_VARIATION_PASSWORD == TYPE_TEXT_VARIATION_PASSWORD -> TYPE_TEXT_VARIATION_PASSWORD
            type and TYPE_NUMBER_VARIATION_PASSWORD == TYPE_NUMBER_VARIATION_PASSWORD -> TYPE_NUMBER_VARIATION_PASSWORD
            else -> 0
        }

        if (showPasswordMode == 0) return

        val iconVisible = true
        iconView.isSelected = iconVisible
        iconView.setImageResource(R.drawable.ic_password_show)
        // the icon switches the field between the visible variation and the original password variation
        iconView.setOnClickListener {
            // The two xors strip the current variation and the result is then ORed with the target
            // one. With TYPE_CLASS_TEXT (0x01) and TYPE_TEXT_VARIATION_PASSWORD (0x80), 0x81
            // becomes 0x91 (visible) and 0x91 becomes 0x81 again, so repeated taps round-trip.
            val typeValue = editView.inputType xor TYPE_TEXT_VARIATION_VISIBLE_PASSWORD xor showPasswordMode
            when {
                it.isSelected -> {
                    it.isSelected = !iconVisible
                    iconView.setImageResource(R.drawable.ic_password_hide)
                    editView.inputType = typeValue or TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
                !it.isSelected -> {
                    it.isSelected = iconVisible
                    iconView.setImageResource(R.drawable.ic_password_show)
                    editView.inputType = typeValue or showPasswordMode
                }
            }
            // Keeps the cursor at the end of the text after the input type is replaced.
            editView.setSelection(editView.text.length)
        }

        // The password toggle icon shows only while the field has text.
        ViewUtils.setTextListener(editView) { ViewUtils.setVisible(iconView, it.isNotEmpty()) }
    }

    fun setAutofillType(autoFillType: String?) = when {
        // Autofill hints exist only from API 26, so older devices skip the call.
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> Unit
        else -> editView.setAutofillHints(autoFillType)
    }

    fun setMaxLength(maxLength: Int, counter: Boolean) {
        // Non-positive limits are ignored. With counter false the length is still capped, but
        // maxLength stays 0 and the title counter is off.
        if (maxLength <= 0) return

        this.maxLength = if (counter) maxLength else 0
        this.currentLength = editView.text.length

        ViewUtils.setMaxLength(editView, maxLength)
    }

    fun setTitleHint(hint: String) {
        titleText = hint
        updateTitleText()
    }

    override fun setTextValue(text: String?, requestFocus: Boolean) {
        // A spinner value is changed only through setSpinnerPosition.
        if (inputViewType == InputViewType.SPINNER) return

        fun setText(text: String?) {
            when (inputViewType) {
                InputViewType.EDIT -> editView.setText(text)
                else -> textView.text = text
            }
        }

        // Null or empty text clears the field and collapses the title. Any other text expands it.
        if (text.isNullOrEmpty()) {
            clearText(true)
        } else {
            setText(text)
            setFocus(requestFocus)
        }
    }

    fun setTextColor(color: Int) {
        if (inputViewType != InputViewType.TEXT) return
        textView.setTextColor(color)
    }

    fun setTextValueBold(isBold: Boolean) {
        if (inputViewType != InputViewType.TEXT) return
        when {
            isBold -> ViewUtils.setTextAppearance(textView, R.style.ValueTextStyleBold)
            !isBold -> ViewUtils.setTextAppearance(textView, R.style.ValueTextStyle)
        }
    }

    fun configureImeOptions(rootView: View?, clearOnAction: Boolean = true) = editView.run {
        fun removeImeOption(option: Int) {
            // Clears only the given bits, e.g. imeOptions 0x08000006 minus IME_FLAG_NAVIGATE_NEXT
            // (0x08000000) gives 0x06.
            imeOptions = imeOptions and option.inv()
        }

        fun addImeOption(option: Int) {
            imeOptions = imeOptions or option
        }

        // Both options are removed first, so repeated calls never leave NEXT and DONE set
        // together.
        removeImeOption(EditorInfo.IME_FLAG_NAVIGATE_NEXT)
        removeImeOption(EditorInfo.IME_ACTION_DONE)

        when (rootView) {
            is ViewGroup -> {
                addImeOption(EditorInfo.IME_FLAG_NAVIGATE_NEXT)
                setOnEditorActionListener { _, actionId, _ ->
                    moveFocusForward(actionId, clearOnAction, rootView)
                }
            }
            else -> addImeOption(EditorInfo.IME_ACTION_DONE)
        }
    }

    private fun moveFocusForward(actionId: Int, clearOnAction: Boolean, rootView: ViewGroup): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_NEXT -> {
                // With clearOnAction false the list of fields is rebuilt on every NEXT action.
                // Otherwise the first list found is reused.
                if (!clearOnAction) views.clear()

                if (views.isEmpty()) {
                    views += ViewHierarchy.allViews(rootView).mapNotNull { it as? TextInputView }
                    views.reverse()
                }
                // After the last field the search wraps to index 0. It scans only forward to the
                // end, and returns false if no visible EDIT field is found.
                var index = views.indexOf(this)
                index++
                if (index >= views.size) index = 0

                if (index < 0) return false

                for (i in index until views.size) {
                    views[i].run {
                        // Only visible EDIT fields can take focus. Returning true consumes the IME
                        // action.
                        if (visibility == View.VISIBLE && inputViewType == InputViewType.EDIT) {
                            setFocus()
                            return true
                        }
                    }
                }
                return false
            }
            else -> return false
        }
    }

    private fun updateTitleStyle() {
        val resId = when (state) {
            FocusState.ACTIVE -> R.style.TitleTextStyle
            FocusState.INACTIVE -> when {
                // An inactive title that contains an asterisk uses the primary hint style.
                titleView.text.contains("*", true) -> R.style.HintPrimaryTextStyle
                inputViewType == InputViewType.CLICK -> R.style.ValueTextStyle
                else -> R.style.HintTextStyle
            }
        }
        ViewUtils.setTextAppearance(titleView, resId)
    }

    override fun setValue(value: String?, isVisible: Boolean) {
        // Unlike setTextValue, null or empty values are ignored here and the current contents are
        // kept.
        if (value.isNullOrEmpty()) return

        when (inputViewType) {
            InputViewType.EDIT -> {
                editView.setText(value)
                editView.setSelection(value.length)
            }
            else -> textView.text = value
        }

        state = FocusState.ACTIVE
        updateState(false, true, isVisible)
    }

    fun setRequired(required: Boolean) {
        this.required = required
        updateTitleText()
    }

    private fun updateTitleText() {
        when {
            // Required adds at most one trailing asterisk. Not required removes every asterisk,
            // including any that are in the hint itself.
            required -> if (!titleText.contains("*")) titleText += "*"
            !required -> titleText = titleText.replace("*", "")
        }
        titleView.text = titleText
        updateTitleStyle()
    }

    override fun clear() {
        when (inputViewType) {
            InputViewType.EDIT -> {
                editView.setText("")
                editView.setSelection(0)
            }
            else -> textView.text = ""
        }

        state = FocusState.INACTIVE
        updateState(false, true, false)
    }

    fun setErrorTextResId(resId: Int) {
        // The error always goes to the EditText, even when another view type is showing.
        editView.error = ResourceUtils.getString(resId)
    }

    override fun getTextValue(): String {
        return when (inputViewType) {
            // A spinner with nothing selected yields an empty string.
            InputViewType.SPINNER -> spinnerView.selectedItem?.toString() ?: ""
            InputViewType.EDIT -> editView.text.toString().trim()
            else -> textView.text.toString().trim()
        }
    }

    /**
     * requestFocus shows the keyboard only for an active EDIT field. clearFocus applies only when
     * an EDIT field goes inactive.
     */
    private fun updateState(requestFocus: Boolean, clearFocus: Boolean, isVisible: Boolean) {
        updateTitleCounter()
        updateTitleStyle()

        when (state) {
            FocusState.ACTIVE -> {
                when (inputViewType) {
                    InputViewType.SPINNER -> ViewUtils.show(spinnerView)
                    InputViewType.EDIT -> {
                        ViewUtils.show(editView)

                        if (requestFocus) {
                            editView.requestFocus()
                            ViewUtils.showKeyboard(editView)
                        }
                    }
                    else -> ViewUtils.show(textView)
                }
                updateTransition(true, isVisible)
            }
            FocusState.INACTIVE -> {
                when (inputViewType) {
                    InputViewType.SPINNER -> ViewUtils.hide(spinnerView)
                    InputViewType.EDIT -> {
                        if (clearFocus) editView.clearFocus()
                        ViewUtils.hide(editView)
                    }
                    else -> ViewUtils.hide(textView)
                }
                updateTransition(false, isVisible)
            }
        }
    }

    private fun updateTransition(isExpand: Boolean, isVisible: Boolean) {
        // The animation runs only for a visible EDIT field. Other changes are applied without a
        // transition.
        val isEditVisible = inputViewType == InputViewType.EDIT && isVisible
        when {
            isExpand -> expandTitle(isEditVisible)
            else -> collapseTitle(isEditVisible)
        }
    }

    private fun expandTitle(isEditVisible: Boolean) {
        if (isEditVisible) TransitionManager.beginDelayedTransition(container, transition)
        expandTitleSet.b(container)
    }

    private fun collapseTitle(isEditVisible: Boolean) {
        if (isEditVisible) TransitionManager.beginDelayedTransition(container, transition)
        collapseTitleSet.b(container)
    }

    private fun updateTitleCounter() {
        if (maxLength == 0) return

        when (state) {
            // For example, titleText "Name", maxLength 10 and 3 characters entered give "Name -
            // 7".
            FocusState.ACTIVE -> titleView.text = "$titleText - ${maxLength - currentLength}"
            FocusState.INACTIVE -> titleView.text = titleText
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        TransitionManager.a(container)
    }

    override fun showProgress() {
        // INVISIBLE keeps the container's space, so showing the progress bar does not shift the
        // layout.
        ViewUtils.setInvisible(container)
        ViewUtils.show(progress)
    }

    override fun hideProgress() {
        ViewUtils.show(container)
        ViewUtils.hide(progress)
    }

    companion object {
        private const val TRANSITION_DURATION = 200L
    }
}
