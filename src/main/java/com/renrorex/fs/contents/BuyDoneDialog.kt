/*
 * Dialog shown after a purchase completes. show(member) opens it as non-cancelable and chooses
 * both texts: member wording for true, single-sound wording for false.
 */
package com.renrorex.fs.contents

import android.content.Context
import android.widget.TextView
import com.renrorex.fs.R
import com.renrorex.fs.widget.CustomAlertDialog

class BuyDoneDialog(context: Context) : CustomAlertDialog(context) {
    override var layoutId = R.layout.view_buy_done_dialog


    fun show(member: Boolean) {
        show()
        // Back and outside taps cannot close it, so the caller must dismiss it, as BuyActivity
        // does on confirm.
        setCancelable(false)
        val text1 = if (member) R.string.become_member else R.string.buy_success

        val text2 = if (member) R.string.unlock_all_sound else R.string.unlock_sound
        findViewById<TextView>(R.id.text1).setText(text1)
        findViewById<TextView>(R.id.text2).setText(text2)
    }
}
