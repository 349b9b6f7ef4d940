/*
 * Single-button message dialog: show puts the message in the text view and sets the confirm button
 * to dismiss.
 */
package com.renrorex.fs.widget

import android.content.Context
import android.widget.TextView
import com.renrorex.fs.R

class CommonOneButtonDialog(context: Context) : CustomAlertDialog(context) {
    override var layoutId = R.layout.view_common_one_btn_dialog

    fun show(message: String?) {
        // Showing first runs onCreate, which sets the content that the lookups below depend on.
        show()
        val _tv_text: TextView = findViewById<TextView>(R.id.text)!!
        val _btn_confirm: TextView = findViewById<TextView>(R.id.tv_confirm)!!
        _tv_text.text = message
        _btn_confirm.setOnClickListener {
            dismiss()
        }
    }
}
