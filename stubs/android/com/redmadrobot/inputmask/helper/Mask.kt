/*
 * Stand-in for redmadrobot input-mask 3.x (com.redmadrobot:inputmask), which is not served here.
 * A small working replacement with only the members the app calls.
 */
package com.redmadrobot.inputmask.helper

import com.redmadrobot.inputmask.model.CaretString

/**
 * A mask such as "+7 ([000]) [000]-[00]-[00]" or "[AAAA]-[0000]": inside square brackets `0` is a
 * digit and `A` a letter the user types; every other character is fixed and is inserted by the mask.
 */
class Mask(format: String) {

    class Result(val formattedText: CaretString, val extractedValue: String, val complete: Boolean)

    private class Slot(val fixed: Char?, val digit: Boolean) {
        fun accepts(c: Char) = if (digit) c.isDigit() else c.isLetter()
    }

    private val slots: List<Slot> = run {
        val list = ArrayList<Slot>()
        var inBrackets = false
        for (c in format) {
            when {
                c == '[' -> inBrackets = true
                c == ']' -> inBrackets = false
                inBrackets && c == '0' -> list.add(Slot(null, true))
                inBrackets && c == 'A' -> list.add(Slot(null, false))
                else -> list.add(Slot(c, false))
            }
        }
        list
    }

    /**
     * Puts the text into the mask. Typed characters that do not fit the next slot are dropped; a
     * typed character equal to the next fixed one is taken as that fixed character. With
     * autocomplete the fixed characters that follow the last typed one are added too.
     */
    fun apply(text: CaretString, autocomplete: Boolean): Result {
        val input = text.string
        val formatted = StringBuilder()
        val extracted = StringBuilder()
        var i = 0
        var caret = -1
        var slot = 0
        while (slot < slots.size) {
            if (caret < 0 && i >= text.caretPosition && text.caretPosition < input.length) caret = formatted.length
            val current = slots[slot]
            if (i >= input.length) {
                if (autocomplete && current.fixed != null) {
                    formatted.append(current.fixed)
                    slot++
                    continue
                }
                break
            }
            if (current.fixed != null) {
                formatted.append(current.fixed)
                if (input[i] == current.fixed) i++
                slot++
            } else {
                while (i < input.length && !current.accepts(input[i])) i++
                if (i < input.length) {
                    formatted.append(input[i])
                    extracted.append(input[i])
                    i++
                    slot++
                }
            }
        }
        if (caret < 0) caret = formatted.length
        return Result(CaretString(formatted.toString(), caret), extracted.toString(), slot == slots.size)
    }

    /** The mask with a `0` for each digit slot and an `a` for each letter slot. */
    fun placeholder(): String = slots.joinToString("") { (it.fixed ?: if (it.digit) '0' else 'a').toString() }
}
