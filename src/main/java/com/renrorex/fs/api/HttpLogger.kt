/*
 * Forwards OkHttp logging-interceptor lines to ALog.p, each prefixed with "#:".
 */
package com.renrorex.fs.api

import com.renrorex.fs.main.ALog
import okhttp3.logging.HttpLoggingInterceptor

internal object HttpLogger : HttpLoggingInterceptor.Logger {

    override fun log(message: String) {
        ALog.p("#:$message")
    }
}
