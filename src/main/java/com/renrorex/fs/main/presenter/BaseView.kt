package com.renrorex.fs.main.presenter

import androidx.annotation.StringRes
import com.renrorex.fs.main.ALog

/**
 * The view side of a presenter: loading, completion, errors and the server's messages.
 */
interface BaseView {
    fun onLoading() {}

    fun onComplete() {}

    fun onError(error: Throwable) {
        ALog.p("onError:$error")
    }

    fun onMessage(msg: String, code: Int) {}

    fun onMessage(@StringRes msg: Int, code: Int) {}
}
