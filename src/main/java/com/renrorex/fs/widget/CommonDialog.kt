/*
 * Two-button message dialog: show inflates the layout, then fills in the message, and both buttons
 * only dismiss.
 */
package com.renrorex.fs.widget

import android.content.Context
import android.widget.TextView
import com.renrorex.fs.R

class CommonDialog(context: Context) : CustomAlertDialog(context) {
    override var layoutId = R.layout.view_common_dialog

    fun show(message: String?) {
        // This call must come first, because the content view is set in onCreate during show and
        // the lookups below would find nothing before it.
        show()
        val _tv_text: TextView = findViewById<TextView>(R.id.text)!!
        val _tv_cancel: TextView = findViewById<TextView>(R.id.tv_cancel)!!
        val _tv_open: TextView = findViewById<TextView>(R.id.tv_open)!!
        _tv_text.text = message
        _tv_cancel.setOnClickListener {
            dismiss()
        }
        _tv_open.setOnClickListener {
            dismiss()
        }
    }
}
