/*
 * Update dialog that either reports the app is current or shows a new version name and change
 * notes with cancel and update buttons. show() picks the mode from its arguments, sets visibility
 * and cancelability to match, then wires the buttons; update opens the device's app-market
 * launcher.
 */
package com.renrorex.fs.profile.settings

import android.content.Context
import android.content.Intent
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView

import com.renrorex.fs.R
import com.renrorex.fs.widget.CustomAlertDialog

class NewVersionDialog(context: Context)
    : CustomAlertDialog(context) {
    override var layoutId = R.layout.view_new_version_dialog

    fun show(version: String?, modifi: String?, force: Boolean = false) {
        show()
        findViewById<TextView>(R.id.new_version_text).movementMethod = ScrollingMovementMethod.getInstance()
        // Up-to-date mode needs both arguments null; version "2.0" with null modifi still shows
        // the update layout, with empty notes.
        val isNewVersion = version == null && modifi == null
        val vis = if (isNewVersion) View.GONE else View.VISIBLE

        findViewById<View>(R.id.line1).visibility = vis
        findViewById<View>(R.id.line2).visibility = vis
        findViewById<View>(R.id.line3).visibility = vis
        findViewById<View>(R.id.text).visibility = vis
        findViewById<View>(R.id.new_version_text).visibility = vis
        findViewById<View>(R.id.cancel).visibility = vis
        findViewById<View>(R.id.update_now).visibility = vis

        // The up-to-date notice can be dismissed freely; the update prompt closes only through the
        // cancel button.
        setCancelable(isNewVersion)

        if (isNewVersion) {

            findViewById<TextView>(R.id.item_down_state_complete_title).setText(R.string.isNewVersion)
        } else {
            findViewById<TextView>(R.id.item_down_state_complete_title).text = context.getString(R.string.new_version, version)
            findViewById<TextView>(R.id.new_version_text).text = modifi
            // force hides cancel, so the prompt has no button that dismisses it; line3 follows
            // cancel's visibility.
            findViewById<TextView>(R.id.cancel).visibility = if (force) View.GONE else View.VISIBLE
            findViewById<View>(R.id.line3).visibility = findViewById<TextView>(R.id.cancel).visibility
        }

        // Listeners are set again on every show() call, replacing earlier ones.
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.update_now).setOnClickListener {
            //跳应用商店
            val intent = Intent(Intent.ACTION_VIEW)
            // ACTION_MAIN with CATEGORY_APP_MARKET replaces ACTION_VIEW, so the intent launches
            // the market app itself.
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_APP_MARKET)
            context.startActivity(intent)
        }
    }
}
