/*
 * Toolbar-colored search bar with a text field and a close button. It reports focus, text and
 * expand or collapse events through three optional callbacks. Init inflates the layout, colors it
 * from theme attributes and wires the listeners. setExpanded then shows or hides the whole bar
 * together with focus and keyboard. The container height tracks the screen orientation: it is set
 * after inflation and again on any configuration change that alters the orientation.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import com.NorneNo.TolyattiShinsei.R
import com.norneno.domain.logging.ErrorLogger
import com.norneno.utils.ContextUtils
import com.norneno.extensions.hide
import com.norneno.extensions.hideKeyboard
import com.norneno.extensions.onTextChanged
import com.norneno.extensions.show
import com.norneno.extensions.showKeyboard

class SearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Resolved on first use, when updateHeight needs them.
     */
    private val landscapeHeight by lazy {
        context.resources.getDimensionPixelSize(R.dimen.toolbar_height_landscape)
    }
    private val portraitHeight by lazy {
        context.resources.getDimensionPixelSize(R.dimen.toolbar_height_portrait)
    }

    var onQueryTextFocusChangeListener: ((view: SearchView, isFocus: Boolean) -> Unit)? = null
    var onQueryTextChanged: ((String) -> Unit)? = null
    var onExpandedChanged: ((Boolean) -> Unit)? = null

    /**
     * Orientation last applied to the container's height, compared on configuration changes to
     * skip repeats.
     */
    private var orientation = 0

    /**
     * Looked up lazily. The first access is in init, after the layout is inflated into this view,
     * so the ids resolve.
     */
    private val search_edit by lazy { findViewById<EditText>(R.id.search_edit) }
    private val search_close by lazy { findViewById<View>(R.id.search_close) }
    private val search_container by lazy { findViewById<View>(R.id.search_container) }

    init {
        FrameLayout.inflate(context, R.layout.custom_search_view, this)
        setBackgroundColor(ContextUtils.getColorFromAttr(context, R.attr.colorToolbar))

        val hintColor = ContextUtils.getColorFromAttr(context, R.attr.colorToolbarTextLight)
        search_edit.setHintTextColor(hintColor)

        val textColor = ContextUtils.getColorFromAttr(context, R.attr.colorToolbarText)
        try {
            // A tint failure is only logged, so construction carries on.
            EditTextTint.Builder(search_edit)
                .setColor(textColor)
                .build()
                .tint()
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }

        search_edit.setOnFocusChangeListener { _, isFocus ->
            onQueryTextFocusChangeListener?.invoke(this, isFocus)
        }

        search_edit.onTextChanged {
            onQueryTextChanged?.invoke(it)
        }

        // A tap on a non-empty query clears it. A tap on an empty query collapses the view.
        search_close.setOnClickListener {
            if (query.isEmpty()) {
                setExpanded(false)
            } else {
                query = ""
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        orientation = context.resources.configuration.orientation
        updateHeight(orientation)
    }

    /**
     * Expanding notifies the listener before focusing and showing. Collapsing clears focus,
     * keyboard and text, hides, and only then notifies.
     */
    fun setExpanded(flag: Boolean) {
        if (flag) {
            onExpandedChanged?.invoke(flag)
            search_edit.requestFocus()
            search_edit.showKeyboard()
            show()
        } else {
            search_edit.clearFocus()
            search_edit.hideKeyboard()
            search_edit.setText("")
            hide()
            onExpandedChanged?.invoke(flag)
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        newConfig?.let {
            val newOrientation = it.orientation
            if (orientation != newOrientation) {
                updateHeight(newOrientation)
            }
        }
    }

    private fun updateHeight(orientation: Int) {
        // Null layout params leave both the height and the stored orientation untouched, so a
        // later configuration change tries again.
        search_container.layoutParams?.let {
            when (orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> it.height = landscapeHeight
                else -> it.height = portraitHeight
            }
            // Reassigning the params triggers a new layout with the changed height.
            search_container.layoutParams = it
            this.orientation = orientation
        }
    }

    /**
     * Collapsing on detach hides the keyboard and tells the listener the view is closed.
     */
    override fun onDetachedFromWindow() {
        setExpanded(false)
        super.onDetachedFromWindow()
    }

    /**
     * Reads and writes the field's text directly; no separate value is stored.
     */
    var query: String
        get() = search_edit.text.toString()
        set(value) {
            search_edit.setText(value)
        }
}
