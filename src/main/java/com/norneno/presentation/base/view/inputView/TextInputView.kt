/*
 * A form field widget that inflates one layout holding a title, edit field, plain text, spinner,
 * icon, checkbox and progress bar, and shows only the parts that fit its current InputType mode.
 * applyInputViewType picks the mode and wires the click and focus handlers for it. The value
 * setters write into editView or textView depending on that mode, mark the field ACTIVE or
 * INACTIVE, and then call updateState. updateState shows or hides the value view and moves the
 * title between two constraint sets, animating the move for edit fields. The title can carry a "*"
 * when required and a remaining-character counter while active. Many setters branch on
 * inputViewType, so the mode should be applied before them.
 */
package com.norneno.presentation.base.view.inputView

import android.content.Context
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.transition.AutoTransition
import android.support.transition.TransitionManager
import android.text.InputType.TYPE_CLASS_NUMBER
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.InputType.TYPE_MASK_CLASS
import android.text.InputType.TYPE_MASK_VARIATION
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
import com.norneno.utils.ResourceUtils
import com.norneno.utils.ViewHierarchy
import com.norneno.utils.ViewUtils
import com.norneno.extensions.onTextChanged
import com.norneno.presentation.base.view.CheckView
import com.norneno.presentation.base.view.TextInputView2

class TextInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), TextInputView2 {

    /**
     * Child views are bound through ViewUtils.bindView by ids from the custom_text_input layout
     * that init inflates into this view.
     */
    private val container: ConstraintLayout by ViewUtils.bindView(this, R.id.text_input_container)
    private val progress: ProgressBar by ViewUtils.bindView(this, R.id.text_input_progress)
    private val titleView: TextView by ViewUtils.bindView(this, R.id.text_input_title)
    val editView: EditText by ViewUtils.bindView(this, R.id.text_input_edit)
    private val textView: TextView by ViewUtils.bindView(this, R.id.text_input_text)
    private val spinnerView: Spinner by ViewUtils.bindView(this, R.id.text_input_spinner)
    private val iconView: ImageView by ViewUtils.bindView(this, R.id.text_input_icon)
    private val checkView: CheckView by ViewUtils.bindView(this, R.id.text_input_checkbox)
    /**
     * One AutoTransition of TRANSITION_DURATION milliseconds is reused for every animated title
     * move.
     */
    private val transition: AutoTransition by lazy { AutoTransition().apply { setDuration(TRANSITION_DURATION) } }

    /**
     * ACTIVE shows the value view with the expanded title; INACTIVE hides it and collapses the
     * title over the field.
     */
    private var state: FocusState = FocusState.INACTIVE
    /**
     * Base title text: updateTitleText adds or strips the "*", and updateTitleCounter appends the
     * counter to it.
     */
    private var titleText: String = ""
    /**
     * Stays null until applyInputViewType runs; while null, every `when (inputViewType)` here
     * takes its else branch and treats the field as plain text.
     */
    private var inputViewType: InputType? = null
    /**
     * Remembered so that a type passed to setInputTypeEdit before the mode becomes EDIT is applied
     * when it does.
     */
    private var inputType = 0
    private var required = false
    var valueListener: ((String) -> Unit)? = null
    private var clickListener: View.OnClickListener? = null
    private var checkListener: ((checked: Boolean) -> Unit)? = null
    /**
     * Zero means no counter; setMaxLength stores zero here when the counter is off, even though
     * the length limit is still applied.
     */
    private var maxLength = 0
    private var currentLength = 0
    /**
     * Each read builds a new set from the container's current constraints and frees the title's
     * bottom edge, so the title no longer stretches to the bottom.
     */
    private val expandTitleSet: ConstraintSet
        get() = ConstraintSet().apply {
            clone(container)
            clear(titleView.id, ConstraintSet.BOTTOM)
        }

    /**
     * Each read pins the title's bottom to the parent's bottom, so the title takes the space of
     * the hidden value view.
     */
    private val collapseTitleSet: ConstraintSet
        get() = ConstraintSet().apply {
            clone(container)
            connect(titleView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
        }

    /**
     * Cache of the TextInputViews found under the root passed to configureImeOptions;
     * moveFocusForward fills and reuses it.
     */
    private val views = mutableListOf<TextInputView>()

    init {
        inflate(context, R.layout.custom_text_input, this)
    }

    override fun setInputViewType(type: InputType) = applyInputViewType(type)
    fun applyInputViewType(type: InputType) {
        // Leaving EDIT removes the edit click handler and focus listener and hides the keyboard,
        // so a non-edit field cannot grab the keyboard.
        if (type != InputType.EDIT && inputViewType == InputType.EDIT) {
            resetEditMode()
        }

        inputViewType = type

        // The icon is shown only for SPINNER and CLICK here; for password edit fields the text
        // watcher added in setInputTypeEdit shows it again.
        ViewUtils.setVisible(iconView, type == InputType.SPINNER || type == InputType.CLICK)
        ViewUtils.setVisible(checkView, type == InputType.CHECKBOX)

        when (type) {
            InputType.EDIT -> {
                ViewUtils.show(editView)
                ViewUtils.hide(textView)
                ViewUtils.hide(spinnerView)

                // The stored type can only be applied now, because setInputTypeEdit returns early
                // unless the mode is already EDIT.
                setInputTypeEdit(inputType)
                setOnClickListener { setFocus() }

                // Carries text over when switching modes, e.g. a TEXT field showing "42" turned
                // into EDIT starts with "42" in the edit box; empty text leaves the edit box
                // unchanged.
                val value = textView.text.toString()
                if (value.isNotEmpty()) ViewUtils.setText(editView, value)

                // Gaining focus activates the field; losing it calls clearText without wiping,
                // which collapses the title only when the field is empty.
                editView.onFocusChangeListener = OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                    if (hasFocus) setFocus()
                    else if (!hasFocus) clearText()
                }

                // Every change reports the trimmed text, and the counter is refreshed only when a
                // maxLength is set: with maxLength 10, typing "abc" shows "Title - 7".
                editView.onTextChanged {
                    valueListener?.invoke(it.trim())
                    if (maxLength != 0) {
                        currentLength = it.length
                        updateTitleCounter()
                    }
                }
            }
            InputType.SPINNER -> {
                ViewUtils.hide(editView)
                ViewUtils.hide(textView)
                ViewUtils.show(spinnerView)

                // Tapping the whole field or its icon opens the spinner's dropdown.
                val listener = OnClickListener { spinnerView.performClick() }
                setOnClickListener(listener)
                iconView.setOnClickListener(listener)
            }
            InputType.TEXT -> {
                ViewUtils.hide(editView)
                ViewUtils.show(textView)
                ViewUtils.hide(spinnerView)
                val value = editView.text.toString()
                if (value.isNotEmpty()) textView.text = value
                setOnClickListener(null)
            }
            InputType.CLICK -> {
                ViewUtils.hide(editView)
                ViewUtils.show(textView)
                ViewUtils.hide(spinnerView)
            }
            // Tapping toggles the checkbox's selected state, redraws it and reports the new
            // isSelected to checkListener.
            InputType.CHECKBOX -> {
                ViewUtils.hide(editView)
                ViewUtils.show(textView)
                ViewUtils.hide(spinnerView)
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

    /**
     * Sets the checkbox without calling checkListener.
     */
    fun setCheckbox(selected: Boolean) {
        checkView.isSelected = selected
    }

    private fun resetEditMode() {
        setOnClickListener(null)
        editView.onFocusChangeListener = null
        ViewUtils.hideKeyboard(editView)
    }

    /**
     * Kept so setIconClickEnabled can restore this listener after disabling it.
     */
    override fun setClickListener(listener: OnClickListener?) {
        clickListener = listener
        setOnClickListener(listener)
    }

    /**
     * Has an effect only in CLICK mode: disabling hides the icon and drops the click handler, and
     * enabling restores the listener saved by setClickListener.
     */
    fun setIconClickEnabled(enabled: Boolean) {
        when {
            inputViewType != InputType.CLICK -> return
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

    /**
     * Resets the selection to the first item and activates the field without asking for focus or
     * clearing it.
     */
    fun setSpinnerAdapter(adapter: SpinnerAdapter, listener: AdapterView.OnItemSelectedListener?) {
        ViewUtils.show(spinnerView)
        spinnerView.adapter = adapter
        spinnerView.onItemSelectedListener = listener
        spinnerView.setSelection(0)
        state = FocusState.ACTIVE
        updateState(false, false, true)
    }

    override fun setSpinnerPosition(position: Int) {
        spinnerView.setSelection(position)
        updateState(false, false, true)
    }

    /**
     * Activates the field; for an EDIT field with requestFocus set it also focuses the edit box
     * and shows the keyboard.
     */
    fun setFocus(requestFocus: Boolean = true) {
        state = FocusState.ACTIVE
        updateState(requestFocus, true, true)
    }

    /**
     * Optionally wipes the value, then collapses the field only if it is empty, so a filled field
     * keeps its expanded title after losing focus.
     */
    fun clearText(clearValue: Boolean = false) {
        if (clearValue) {
            when (inputViewType) {
                InputType.EDIT -> editView.setText("")
                else -> textView.text = ""
            }
        }

        val isEmpty = when (inputViewType) {
            InputType.EDIT -> editView.text.isEmpty()
            else -> textView.text.isEmpty()
        }

        if (isEmpty) {
            state = FocusState.INACTIVE
            updateState(true, true, true)
        }
    }

    private enum class FocusState { ACTIVE, INACTIVE }

    fun setInputTypeEdit(type: Int) {
        inputType = type
        if (inputViewType != InputType.EDIT) return

        // apply type
        editView.inputType = type

        // Keeps only the class and variation bits, so flags such as TYPE_TEXT_FLAG_NO_SUGGESTIONS
        // do not stop a text password from matching the first branch.
        val classAndVariation = type and (TYPE_MASK_CLASS or TYPE_MASK_VARIATION)
        val showPasswordMode = when (classAndVariation) {
            TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PASSWORD -> TYPE_TEXT_VARIATION_PASSWORD
            TYPE_CLASS_NUMBER or TYPE_NUMBER_VARIATION_PASSWORD -> TYPE_NUMBER_VARIATION_PASSWORD
            else -> 0
        }

        // Non-password types get no show/hide icon.
        if (showPasswordMode == 0) return

        val iconVisible = true
        iconView.isSelected = iconVisible
        iconView.setImageResource(R.drawable.ic_password_show)
        // the icon switches the field between the visible variation and the original password variation
        iconView.setOnClickListener {
            // XOR with both variations swaps whichever one is present for the other and keeps the
            // class and flag bits: CLASS_TEXT|VARIATION_PASSWORD becomes
            // CLASS_TEXT|VISIBLE_PASSWORD, and the next tap turns it back.
            val typeValue = editView.inputType xor TYPE_TEXT_VARIATION_VISIBLE_PASSWORD xor showPasswordMode
            when {
                // A selected icon means the text is hidden: the tap reveals it and shows the hide
                // image, and the other branch restores the password variation.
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
            // Keeps the cursor at the end of the text after the input type switch.
            editView.setSelection(editView.text.length)
        }

        // The eye icon is shown only while the field has text.
        editView.onTextChanged { ViewUtils.setVisible(iconView, it.isNotEmpty()) }
    }

    /**
     * Autofill hints exist only from API 26; on older versions this does nothing.
     */
    fun setAutofillType(autoFillType: String?) = when {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> Unit
        else -> editView.setAutofillHints(autoFillType)
    }

    /**
     * Non-positive lengths are ignored; the limit is applied whether or not the counter is shown.
     */
    fun setMaxLength(maxLength: Int, counter: Boolean) {
        if (maxLength <= 0) return

        this.maxLength = if (counter) maxLength else 0
        this.currentLength = editView.text.length

        ViewUtils.setMaxLength(editView, maxLength)
    }

    fun setTitleHint(hint: String) {
        titleText = hint
        updateTitleText()
    }

    /**
     * Ignored in SPINNER mode; null or empty text clears the value and collapses the field, and
     * any other text is stored and activates it.
     */
    override fun setTextValue(text: String?, requestFocus: Boolean) {
        if (inputViewType == InputType.SPINNER) return

        fun setText(text: String?) {
            when (inputViewType) {
                InputType.EDIT -> editView.setText(text)
                else -> textView.text = text
            }
        }

        if (text.isNullOrEmpty()) {
            clearText(true)
        } else {
            setText(text)
            setFocus(requestFocus)
        }
    }

    override fun setText(text: String, invokeEvent: Boolean) {
        // The value listener hears of the new text only when invokeEvent is set.
        val listener = valueListener
        // Whatever listener was set before is put back after setTextValue returns, so later edits
        // report again.
        if (!invokeEvent) valueListener = null
        setTextValue(text, false)
        valueListener = listener
    }

    override fun setInputText(text: String, invokeEvent: Boolean) = setText(text, invokeEvent)

    fun setTextColor(color: Int) {
        if (inputViewType != InputType.TEXT) return
        textView.setTextColor(color)
    }

    /**
     * Bold or normal value style applies only in TEXT mode.
     */
    fun setTextValueBold(isBold: Boolean) {
        if (inputViewType != InputType.TEXT) return
        when {
            isBold -> ViewUtils.setTextStyle(textView, R.style.ValueTextStyleBold)
            !isBold -> ViewUtils.setTextStyle(textView, R.style.ValueTextStyle)
        }
    }

    /**
     * With a ViewGroup root the action key becomes Next and is routed to moveFocusForward; any
     * other root gets Done and no editor listener from here.
     */
    fun configureImeOptions(rootView: View?, clearOnAction: Boolean = true) = editView.run {
        fun removeImeOption(option: Int) {
            imeOptions = imeOptions and option.inv()
        }

        fun addImeOption(option: Int) {
            imeOptions = imeOptions or option
        }

        // The flag and any action are removed first, so repeated calls never leave NEXT and DONE
        // set together. NEXT is set explicitly, so the last field's action key also moves on.
        removeImeOption(EditorInfo.IME_FLAG_NAVIGATE_NEXT)
        removeImeOption(EditorInfo.IME_MASK_ACTION)

        when (rootView) {
            is ViewGroup -> {
                addImeOption(EditorInfo.IME_FLAG_NAVIGATE_NEXT or EditorInfo.IME_ACTION_NEXT)
                setOnEditorActionListener { _, actionId, _ ->
                    moveFocusForward(actionId, clearOnAction, rootView)
                }
            }
            else -> addImeOption(EditorInfo.IME_ACTION_DONE)
        }
    }

    /**
     * Builds the list of TextInputViews under rootView in reversed hierarchy order, then starts at
     * the entry after this one, going back to the first entry after the last. From there it scans
     * to the end and focuses the first visible EDIT field, returning true so the action is
     * consumed: in [A, B, C], Next from B tries C, and Next from C tries A, B, C. Passing
     * clearOnAction false rebuilds the list on every Next; otherwise the first build is reused.
     */
    private fun moveFocusForward(actionId: Int, clearOnAction: Boolean, rootView: ViewGroup): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_NEXT -> {
                if (!clearOnAction) views.clear()

                if (views.isEmpty()) {
                    views += ViewHierarchy.allViews(rootView).mapNotNull { it as? TextInputView }
                    views.reverse()
                }
                var index = views.indexOf(this)
                index++
                if (index >= views.size) index = 0

                if (index < 0) return false

                for (i in index until views.size) {
                    views[i].run {
                        if (visibility == View.VISIBLE && inputViewType == InputType.EDIT) {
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

    /**
     * An active field uses the title style; an inactive one uses the primary hint style when its
     * title has a "*", the value style in CLICK mode, and the plain hint style otherwise.
     */
    private fun updateTitleStyle() {
        val resId = when (state) {
            FocusState.ACTIVE -> R.style.TitleTextStyle
            FocusState.INACTIVE -> when {
                titleView.text.contains("*", true) -> R.style.HintPrimaryTextStyle
                inputViewType == InputType.CLICK -> R.style.ValueTextStyle
                else -> R.style.HintTextStyle
            }
        }
        ViewUtils.setTextStyle(titleView, resId)
    }

    /**
     * Unlike setTextValue, null or empty input is ignored rather than clearing; isVisible only
     * decides whether the title move is animated.
     */
    override fun setValue(value: String?, isVisible: Boolean) {
        if (value.isNullOrEmpty()) return

        when (inputViewType) {
            InputType.EDIT -> {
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

    /**
     * Required adds one "*" only if none is present; not required removes every "*", e.g. "Name"
     * becomes "Name*" and back.
     */
    private fun updateTitleText() {
        when {
            required -> if (!titleText.contains("*")) titleText += "*"
            !required -> titleText = titleText.replace("*", "")
        }
        titleView.text = titleText
        updateTitleStyle()
    }

    /**
     * Empties the value and collapses the field without animation.
     */
    override fun clear() {
        when (inputViewType) {
            InputType.EDIT -> {
                editView.setText("")
                editView.setSelection(0)
            }
            else -> textView.text = ""
        }

        state = FocusState.INACTIVE
        updateState(false, true, false)
    }

    fun setErrorTextResId(resId: Int) {
        editView.error = ResourceUtils.getString(resId)
    }

    /**
     * A spinner returns its selected item's text, or "" with no selection; other modes return the
     * trimmed text.
     */
    override fun getTextValue(): String {
        return when (inputViewType) {
            InputType.SPINNER -> spinnerView.selectedItem?.toString() ?: ""
            InputType.EDIT -> editView.text.toString().trim()
            else -> textView.text.toString().trim()
        }
    }

    /**
     * The counter is refreshed before the style, then the value view is shown or hidden. Focus is
     * requested only for an active EDIT field and cleared only for an inactive one.
     */
    private fun updateState(requestFocus: Boolean, clearFocus: Boolean, isVisible: Boolean) {
        updateTitleCounter()
        updateTitleStyle()

        when (state) {
            FocusState.ACTIVE -> {
                when (inputViewType) {
                    InputType.SPINNER -> ViewUtils.show(spinnerView)
                    InputType.EDIT -> {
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
                    InputType.SPINNER -> ViewUtils.hide(spinnerView)
                    InputType.EDIT -> {
                        if (clearFocus) editView.clearFocus()
                        ViewUtils.hide(editView)
                    }
                    else -> ViewUtils.hide(textView)
                }
                updateTransition(false, isVisible)
            }
        }
    }

    /**
     * Only a visible EDIT field animates; other modes switch constraint sets at once.
     */
    private fun updateTransition(isExpand: Boolean, isVisible: Boolean) {
        val isEditVisible = inputViewType == InputType.EDIT && isVisible
        when {
            isExpand -> expandTitle(isEditVisible)
            else -> collapseTitle(isEditVisible)
        }
    }

    private fun expandTitle(isEditVisible: Boolean) {
        if (isEditVisible) TransitionManager.beginDelayedTransition(container, transition)
        expandTitleSet.applyTo(container)
    }

    private fun collapseTitle(isEditVisible: Boolean) {
        if (isEditVisible) TransitionManager.beginDelayedTransition(container, transition)
        collapseTitleSet.applyTo(container)
    }

    /**
     * Without a maxLength the title is left untouched; an inactive field shows the plain title
     * without the counter.
     */
    private fun updateTitleCounter() {
        if (maxLength == 0) return

        when (state) {
            FocusState.ACTIVE -> titleView.text = "$titleText - ${maxLength - currentLength}"
            FocusState.INACTIVE -> titleView.text = titleText
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Ends any running title transition so it does not continue after the view is detached.
        TransitionManager.endTransitions(container)
    }

    /**
     * Replaces the field's content with the progress bar; hideProgress reverses this.
     */
    override fun showProgress() {
        ViewUtils.invisible(container)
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
