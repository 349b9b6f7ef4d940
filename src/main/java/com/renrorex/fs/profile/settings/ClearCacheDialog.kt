/*
 * Cache-clearing dialog whose loading flag switches it between a spinner with a cleaning message
 * and a done icon with a finished message.
 */
package com.renrorex.fs.profile.settings

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.renrorex.fs.R
import com.renrorex.fs.widget.CustomAlertDialog

class ClearCacheDialog(context: Context)
    : CustomAlertDialog(context) {
    override var layoutId = R.layout.view_clear_cache_dialog
    var loading: Boolean = false
        set(value) {
            field = value
            // While loading, the dialog cannot be cancelled by back or outside taps; setting false
            // makes it cancelable again.
            setCancelable(!value)
            if (value) {
                // Only setting true calls show(); setting false just changes views of a dialog
                // already on screen.
                show()
                // Safe calls make a missing view a silent no-op.
                findViewById<ImageView>(R.id.clear_done)?.visibility = View.GONE
                findViewById<ProgressBar>(R.id.loadingbar)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.text)?.setText(R.string.cleaning)
            } else {
                findViewById<ImageView>(R.id.clear_done)?.visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.loadingbar)?.visibility = View.GONE
                findViewById<TextView>(R.id.text)?.setText(R.string.clean_done)
            }
        }
}
