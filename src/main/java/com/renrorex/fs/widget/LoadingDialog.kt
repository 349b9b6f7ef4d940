package com.renrorex.fs.widget

import android.content.Context
import com.renrorex.fs.R

/**
 * A spinner shown while a request runs.
 */
class LoadingDialog(context: Context) : CustomAlertDialog(context) {
    override var layoutId = R.layout.view_loading_dialog
}
