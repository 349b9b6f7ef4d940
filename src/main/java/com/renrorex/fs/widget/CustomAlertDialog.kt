/*
 * Base dialog that inflates a layout chosen by the subclass as its whole content over a
 * transparent window. It can also set the window gravity and offers a hook to adjust the window
 * before the content is set.
 */
package com.renrorex.fs.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AlertDialog

abstract class CustomAlertDialog(context: Context, themeResId: Int = 0) : AlertDialog(context, themeResId) {
    abstract var layoutId: Int
    open var gravity: Int? = null

    open fun withWindow(window: Window) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The decor view is passed only so the root layout params resolve; the view is not
        // attached here.
        var view: View = LayoutInflater.from(context).inflate(layoutId, window?.decorView as? ViewGroup?, false)

        gravity?.also { g ->
            val lp = window.attributes
            lp.gravity = g
        }

        // Removes the default dialog frame so only the inflated layout's own background shows.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        withWindow(window)
        setContentView(view)
    }

}
