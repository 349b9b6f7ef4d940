/*
 * Hides the soft keyboard for the window holding a view, and converts whole dp to pixels using
 * AppUtils' round-to-nearest rule.
 */
package com.renrorex.fs.Utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object PhoneScreenUtil {

    @JvmStatic
    fun hideInputmethod(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun dp2px(context: Context, dp: Int): Int = AppUtils.dip2px(context, dp.toFloat())
}
