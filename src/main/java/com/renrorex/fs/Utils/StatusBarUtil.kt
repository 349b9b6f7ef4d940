/*
 * Adds the translucent-status flag to an activity's window, letting its content draw beneath the
 * status bar.
 */
package com.renrorex.fs.Utils

import android.app.Activity
import android.view.WindowManager

object StatusBarUtil {

    fun setTranslucentStatus(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
}
