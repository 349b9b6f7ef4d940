/*
 * Logs every parsed Result and passes it to Account.checkSignOut; the response converter calls it
 * once per Result.
 */
package com.renrorex.fs.api.converter

import com.renrorex.fs.account.Account
import com.renrorex.fs.main.ALog
import com.renrorex.fs.main.presenter.Result

class ResultInterceptor {
    fun onResult(r: Result<*>) {
        ALog.p("ResultInterceptor:$r")
        Account.checkSignOut(r)
    }
}
