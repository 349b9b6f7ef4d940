package com.renrorex.fs.account.widget

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class PhoneEditText : AppCompatEditText {

    private var noHandlerThat: Boolean = false

    // The stored flag is only written; reading reports whether the digits look like a phone number
    var isPhone = false
        get() = phoneText.length >= 11 && phoneText.startsWith("1")
    var phoneText = ""

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(13))
    }

    override fun onTextChanged(
        text: CharSequence,
        start: Int,
        lengthBefore: Int,
        lengthAfter: Int
    ) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        formatText(text)
    }

    // Regroups the digits as "xxx xxxx xxxx" and keeps the cursor at the end
    private fun formatText(str: CharSequence) {
        if (noHandlerThat) return

        phoneText = str.toString().replace(" ", "")
        val builder = StringBuilder(phoneText)
        var index = 0
        while (index < str.length) {
            if (index == 3 || index == 8) builder.insert(index, " ")
            index++
        }

        noHandlerThat = true
        setText(builder.toString())
        setSelection(builder.length)
        noHandlerThat = false
    }
}
