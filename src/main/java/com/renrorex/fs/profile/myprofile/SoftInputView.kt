package com.renrorex.fs.profile.myprofile

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import com.renrorex.fs.Utils.PhoneScreenUtil

/**
 * Tracks the keyboard of one EditText: it shows while the field has focus and hides with it.
 */
class SoftInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var editText: EditText? = null
    private var listener: ((Boolean) -> Unit)? = null

    fun setEditTextView(et: EditText) {
        editText = et
        et.setOnFocusChangeListener { _, hasFocus -> listener?.invoke(hasFocus) }
    }

    fun setSoftInputShowHideListener(l: (Boolean) -> Unit) {
        listener = l
    }

    fun hideSoftInput() {
        editText?.let {
            PhoneScreenUtil.hideInputmethod(it)
            it.clearFocus()
        }
    }
}
