/*
 * Shows a bottom-anchored choice dialog that reports the picked option to the caller's listener as
 * an int code and then closes itself.
 */
package com.renrorex.fs.profile

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.renrorex.fs.R
import com.renrorex.fs.widget.CustomAlertDialog

class AvatarSelectDialog(context: Context, private val listener: (id: Int) -> Unit) :
    CustomAlertDialog(context) {

    /**
     * The layout must contain cancel_item, select_by_capture and select_by_album, or the non-null
     * findViewById lookups in onCreate fail.
     */
    override var layoutId = R.layout.view_avatar_select_dialog

    override var gravity: Int? = Gravity.BOTTOM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.cancel_item).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.select_by_capture).setOnClickListener {
            // Capture is code 0 and album is code 1. The listener runs before dismiss, and cancel
            // calls no listener.
            listener(0)
            dismiss()
        }
        findViewById<TextView>(R.id.select_by_album).setOnClickListener {
            listener(1)
            dismiss()
        }
    }
}
