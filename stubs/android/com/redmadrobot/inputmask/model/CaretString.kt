/*
 * Stand-in for redmadrobot input-mask 3.x (com.redmadrobot:inputmask), which is not served here.
 * A small working replacement with only the members the app calls.
 */
package com.redmadrobot.inputmask.model

/** A text with the cursor position in it. */
data class CaretString(val string: String, val caretPosition: Int)
