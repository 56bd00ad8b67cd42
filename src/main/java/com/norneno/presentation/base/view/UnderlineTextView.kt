/*
 * Text view that underlines whatever text it is given.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.widget.TextView

class UnderlineTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTextView(context, attrs, defStyleAttr) {

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        val underlinedText = SpannableString(text)
        // The span runs from 0 to the full length, so all of the text is underlined, whichever
        // setText overload the caller used.
        underlinedText.setSpan(UnderlineSpan(), 0, underlinedText.length, 0)

        super.setText(underlinedText, type)
    }

}
