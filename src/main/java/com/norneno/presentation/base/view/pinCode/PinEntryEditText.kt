/*
 * EditText that hides its own text and shows keyboard input as a row of PinCell boxes. The
 * background is removed and the text size is near zero, so only the cells are visible.
 * InputWatcher compares text lengths around each change: growth feeds each new character into the
 * selected cell and advances, and shrinkage clears the selected cell or steps back. A touch
 * selects the cell under the finger and shows the keyboard. onMeasure derives the height from the
 * cell width, onSizeChanged sizes the cells and sets their hit rects, and onDraw translates the
 * canvas per cell with the same spacing.
 */
package com.norneno.presentation.base.view.pinCode

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import com.NorneNo.TolyattiShinsei.R
import com.norneno.utils.ContextUtils
import com.norneno.utils.ViewUtils
import kotlin.math.roundToInt

/**
 * Edittext that manages individual PIN code cells
 */
class PinEntryEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    /**
     * Selected cell. moveToNext, moveToPrevious and the touch check keep it within 0 until
     * cellCount.
     */
    private var cellIndex = 0
    private var cellSpacing: Float = 0f

    private val cells: ArrayList<PinCell> = arrayListOf()
    private var cellCount: Int = 0

    private inner class InputWatcher : TextWatcher {
        private var previousLength = 0
        private var changed: Boolean = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            previousLength = s?.length ?: 0
        }

        override fun afterTextChanged(s: Editable?) { }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            s?.let {
                // A shorter text counts as a deletion. The EditText's own text grows and shrinks
                // apart from the cells.
                changed = previousLength > it.length
                when (changed) {
                    true -> deleteDigit()
                    false -> {
                        // The characters added at the end become digits one by one. "12" to "123"
                        // feeds "3", and pasting "45" fills two cells.
                        it.takeLast(it.length - previousLength)
                            .forEach { inputDigit(it.toString()) }
                    }
                }
            }
        }
    }

    /**
     * Cells holding "-" or "" add nothing: cells 1, 2, -, - give "12".
     */
    val pinCode: String get() = cells.joinToString(separator = "") { if (it.text == "-") "" else it.text }
    private var pinCodeListener: ((pin: String) -> Unit)? = null

    init {
        cellSpacing = ContextUtils.dpToPx(context, 8f)
        setBackgroundResource(0)

        // A near-zero size keeps the EditText's own text invisible; the cells draw the digits.
        super.getPaint().textSize = 1f / 100

        context.obtainStyledAttributes(attrs, R.styleable.PinEntryEditText).apply {
            // Defaults to four cells when the attribute is absent.
            cellCount = getInteger(R.styleable.PinEntryEditText_pin_count, 4)
            recycle()
        }

        createCells(cellCount)

        // Every callback returns false, so no copy or paste action mode appears. super is called
        // because this class's own override throws.
        super.setCustomSelectionActionModeCallback(object : ActionMode.Callback {
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false
            override fun onCreateActionMode(mode: ActionMode, menu: Menu) = false
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false
            override fun onDestroyActionMode(mode: ActionMode) {}
        })

        selectCell(0)
        addTextChangedListener(InputWatcher())
    }

    fun setPinCodeListener(listener: ((pin: String) -> Unit)?) {
        pinCodeListener = listener
    }

    private fun inputDigit(text: String) {
        setTextCell(text)
        moveToNext()

        // The listener fires after every digit, not only when all cells are full. Deletions do not
        // notify it.
        pinCodeListener?.invoke(pinCode)
    }

    private fun deleteDigit() {
        // A cell with a digit is cleared in place. An empty cell steps back and clears the
        // previous one; at index 0 the step does nothing, so cell 0 is cleared again.
        if (cells[cellIndex].text != "-" && cells[cellIndex].text.isNotEmpty()) {
            setTextCell("-")
        } else {
            moveToPrevious()
            setTextCell("-")
        }
    }

    private fun moveToPrevious() {
        if (cellIndex == 0) {
            return
        }
        selectCell(cellIndex - 1)
    }

    private fun moveToNext() {
        // At the last cell the selection stays, so further digits overwrite the last cell.
        if (cellIndex >= cellCount - 1) {
            return
        }
        selectCell(cellIndex + 1)
    }

    fun clearCode() {
        for (cell in cells) {
            // Only the cells are reset; the EditText's own text is left as it is.
            cell.text = "-"
        }
        selectCell(0)
    }

    private fun createCells(count: Int) {
        cells.clear()
        repeat(count) {
            val cell = PinCell()
            // Each cell's setup sets this view's layer type again.
            cell.setup(this.context, this)
            cells.add(cell)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // indexAt returns -1 outside every cell, which leaves the selection unchanged. The
        // keyboard still opens. Returning true consumes the event, so the base cursor handling
        // never runs.
        val pos = indexAt(event.x, event.y)

        if (pos >= 0) {
            selectCell(pos)
        }
        ViewUtils.showKeyboard(this)
        return true
    }

    private fun indexAt(x: Float, y: Float): Int {
        var index = -1
        cells.forEachIndexed { i, current ->
            if (current.hitRect.contains(x, y)) {
                index = i
            }
        }
        return index
    }

    private fun setTextCell(text: String) {
        cells[cellIndex].text = text
        invalidate()
    }

    private fun selectCell(index: Int) {
        // Focus is requested so keyboard input keeps arriving in this view.
        requestFocus()
        cellIndex = index
        cells.forEachIndexed { i, cell ->
            cell.setSelected(index == i)
        }
        invalidate()
    }

    override fun setCustomSelectionActionModeCallback(actionModeCallback: ActionMode.Callback) {
        throw RuntimeException("setCustomSelectionActionModeCallback() not supported.")
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        // no-op
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        updateMeasuredHeight()
    }

    private fun updateMeasuredHeight() {
        val ratio = if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 1.35f else 0.6f
        // In portrait the height is 1.35 cell widths. A width of 400, no padding, 4 cells and 24
        // px spacing give a cell width of 82 and a height of 111.
        val height = (ratio * cellWidth(measuredWidth)).roundToInt()
        setMeasuredDimension(measuredWidth, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(w, h, oldWidth, oldHeight)

        if (w != oldWidth || h != oldHeight) {
            // This local shadows the view's width. Each cell gets the full view height.
            val width = cellWidth(width)
            for (cell in cells) {
                cell.setSize(width, h.toFloat())
            }
            layoutCells()
        }
    }

    private fun cellWidth(width: Int): Float {
        val innerWidth = width - paddingLeft - paddingRight
        // For 400 px of inner width, 4 cells and 24 px spacing: (400 - 3*24) / 4 = 82.
        return (innerWidth.toFloat() - (cellCount - 1) * cellSpacing) / cellCount
    }

    private fun layoutCells() {
        var startX = paddingLeft.toFloat()

        for (cell in cells) {
            // These offsets match the translations in onDraw, so touches line up with the drawn
            // cells.
            cell.hitRect.set(startX, 0F, startX + cell.width, cell.height)
            startX += cell.width + cellSpacing
        }
    }

    override fun onDraw(canvas: Canvas) {
        var startX = paddingLeft.toFloat()

        for (cell in cells) {
            canvas.save()
            canvas.translate(startX, 0F)
            cell.draw(canvas)

            startX += cell.width + cellSpacing
            canvas.restore()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Recomputes the measured height from the current measured width when the orientation
        // changes.
        updateMeasuredHeight()
    }
}
